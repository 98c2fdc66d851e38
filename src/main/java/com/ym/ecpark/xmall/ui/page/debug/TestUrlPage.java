/*
 * Debug page for switching the four backend hosts (api, mall h5, file upload, gateway) and the API
 * version held in UrlConfig. refreshDomainText keeps the four edit fields in step with the current
 * UrlConfig hosts. The environment dialog, like manual typing, changes only the fields.
 * applyDomainInputs validates them, pushes them into UrlConfig, persists each host through the
 * config manager and shows a dialog whose button finishes all activities. Version changes go
 * through switchApiVersion, which updates UrlConfig and persists it. A static text lists each
 * preset environment's four addresses for reference.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.context.AppContextHolder;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.base_content_layout, value = R.layout.test_url_page_content)
public class TestUrlPage extends BaseYmPage implements View.OnClickListener {
    @InjectView(R.id.apply_domain_button)
    private Button applyDomainButton;
    @InjectView(R.id.api_domain_input)
    private EditText apiDomainInput;
    @InjectView(R.id.mall_domain_input)
    private EditText mallDomainInput;
    @InjectView(R.id.file_domain_input)
    private EditText fileDomainInput;
    @InjectView(R.id.gateway_address_input)
    private EditText gatewayDomainInput;
    @InjectView(R.id.current_domain_text)
    private TextView currentDomainText;
    @InjectView(R.id.api_version_input)
    private EditText apiVersionInput;
    @InjectView(R.id.env_list_text)
    private TextView envListText;
    @InjectView(R.id.select_env_button)
    private Button selectEnvButton;
    @InjectView(R.id.current_version_text)
    private TextView currentVersionText;
    @InjectView(R.id.apply_version_button)
    private Button applyVersionButton;
    @InjectView(R.id.reset_version_button)
    private Button resetVersionButton;

    /**
     * Ensures repeated taps on the select button open only one environment dialog at a time. It is
     * cleared when an item is picked, when the cancel button is pressed, and when the dialog is
     * cancelled.
     */
    private boolean dialogShowing = false;

    public TestUrlPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        initViews();
    }

    private void initViews() {

        applyDomainButton.setOnClickListener(this);
        selectEnvButton.setOnClickListener(this);
        applyVersionButton.setOnClickListener(this);
        resetVersionButton.setOnClickListener(this);

        // Fills the inputs with the current UrlConfig hosts before the reference list is built.
        refreshDomainText();
        refreshVersionText();

        // Reference text only; its addresses repeat the presets in showEnvDialog, so editing one
        // environment means editing both places.
        StringBuffer data = new StringBuffer();
        data.append("开发环境 api域名：").append("\n");
        data.append("http://api.dev.example").append("\n");
        data.append("开发环境 商城域名:").append("\n");
        data.append("http://h5.dev.example").append("\n");
        data.append("开发环境 文件上传地址：").append("\n");
        data.append("http://test-files.example/").append("\n");
        data.append("开发环境 网关地址：").append("\n");
        data.append("http://gateway.dev.example").append("\n");

        data.append("\n");

        data.append("新测试环境 api域名：").append("\n");
        data.append("https://api.newtest.example").append("\n");
        data.append("新测试环境 商城域名:").append("\n");
        data.append("https://h5.newtest.example").append("\n");
        data.append("新测试环境 文件上传地址：").append("\n");
        data.append("http://test-files.example/").append("\n");
        data.append("新测试环境 网关地址：").append("\n");
        data.append("http://gateway.newtest.example").append("\n");

        data.append("\n");

        data.append("测试环境 api域名：").append("\n");
        data.append("https://api.test.example").append("\n");
        data.append("测试环境 商城域名:").append("\n");
        data.append("https://h5.test.example").append("\n");
        data.append("测试环境 文件上传地址：").append("\n");
        data.append("http://test-files.example/").append("\n");
        data.append("测试环境 网关地址：").append("\n");
        data.append("https://gateway.test.example").append("\n");

        data.append("\n");

        data.append("预发布环境 api域名：").append("\n");
        data.append("https://api.staging.example").append("\n");
        data.append("预发布环境 商城域名:").append("\n");
        data.append("https://h5.staging.example").append("\n");
        data.append("预发布环境 文件上传地址：").append("\n");
        data.append("http://staging-files.example").append("\n");
        data.append("预发布环境 网关地址：").append("\n");
        data.append("https://gateway.staging.example").append("\n");

        data.append("\n");

        data.append("正式环境 api域名：").append("\n");
        data.append("https://api.prod.example").append("\n");
        data.append("正式环境 商城域名:").append("\n");
        data.append("https://h5.prod.example").append("\n");
        data.append("正式环境 文件上传地址：").append("\n");
        data.append("http://files.prod.example/").append("\n");
        data.append("正式环境 网关地址：").append("\n");
        data.append("https://gateway.prod.example").append("\n");
        envListText.setText(data.toString());

        // The label shows the same literal that the reset case in onClick passes to
        // switchApiVersion; change both together.
        resetVersionButton.setText("点击恢复初始Api版本号：" + "2.2.2");
    }

    /**
     * Sets the in-memory value first, then persists it, then redraws the label, which reads
     * UrlConfig.apiVersion back. No validation happens here: applyVersionInput rejects empty text,
     * and the reset button passes a fixed value.
     */
    private void switchApiVersion(String version) {
        UrlConfig.setApiVersion(version);
        AppContext.getInstance().getConfigManager().saveApiVersion(version);
        refreshVersionText();

        ToastUtils.show(activity, "ApiVersion切换成功");
    }

    /**
     * Returns at once while a dialog is already open. Every way the dialog can close must reset
     * dialogShowing, or this page could never open it again.
     */
    private void showEnvDialog() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //设置参数
        builder.setItems(new String[]{"开发环境", "新测试环境", "测试环境", "预发布环境", "正式环境"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of the item array (0 is the first environment, 4 the
                // last). Picking an item only fills the inputs; the tester still has to tap the
                // apply button.
                switch (which){
                    case 0:
                        fillDomainInputs(
                                "http://api.dev.example",
                                "http://h5.dev.example",
                                "http://test-files.example/",
                                "http://gateway.dev.example"
                        );
                        break;
                    case 1:
                        fillDomainInputs(
                                "https://api.newtest.example",
                                "https://h5.newtest.example",
                                "http://test-files.example/",
                                "http://gateway.newtest.example"
                        );
                        break;
                    case 2:
                        fillDomainInputs(
                                "https://api.test.example",
                                "https://h5.test.example",
                                "http://test-files.example/",
                                "https://gateway.test.example"
                        );
                        break;
                    case 3:
                        fillDomainInputs(
                                "https://api.staging.example",
                                "https://h5.staging.example",
                                "http://staging-files.example",
                                "https://gateway.staging.example"
                        );
                        break;
                    case 4:
                        fillDomainInputs(
                                "https://api.prod.example",
                                "https://h5.prod.example",
                                "http://files.prod.example/",
                                "https://gateway.prod.example"
                        );
                        break;
                }
                // A picked item closes the list dialog without going through the cancel button or
                // cancel listener, so the flag is reset here as well.
                dialogShowing = false;
            }
        });
        // 设置取消
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogShowing = false;
            }
        });
        // 按返回键或点外部取消时也要复位
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        builder.create().show();
    }

    /**
     * Rejects only empty text; any non-empty string is stored as the version.
     */
    private void applyVersionInput() {
        String apiVersion = apiVersionInput.getText().toString();
        if (TextUtils.isEmpty(apiVersion)) {
            ToastUtils.show(activity, "api版本号不能为空");
            return;
        }
        switchApiVersion(apiVersion);
    }

    /**
     * 应用域名输入的内容
     */
    private void applyDomainInputs() {
        // Reads all four inputs before validating, so nothing changes unless every field is filled
        // in.
        final String apiDomain = apiDomainInput.getText().toString();
        String mallDomain = mallDomainInput.getText().toString();
        String fileDomain = fileDomainInput.getText().toString();
        final String gatewayDomain = gatewayDomainInput.getText().toString();

        // Any single empty field aborts with a toast before UrlConfig or storage are touched.
        if (TextUtils.isEmpty(apiDomain)
                || TextUtils.isEmpty(mallDomain)
                || TextUtils.isEmpty(fileDomain)
                || TextUtils.isEmpty(gatewayDomain)
        ) {
            ToastUtils.show(activity, "域名不能为空");
            return;
        }

        // 检查是否是同一个域名
        if (UrlConfig.apiHost.equals(apiDomain)
                && UrlConfig.h5Host.equals(mallDomain)
                && UrlConfig.fileHost.equals(fileDomain)
                && UrlConfig.gatewayHost.equals(gatewayDomain)
        ) {
            ToastUtils.show(activity, "当前域名没有变化无需切换");
            return;
        }

        // Only reached when at least one host differs from UrlConfig; for example, changing only
        // the gateway field still passes the check.
        UrlConfig.setHosts(apiDomain, mallDomain, fileDomain, gatewayDomain);

        // The dialog is shown before the hosts are persisted below, so saving does not wait for
        // the button. Pressing the button dismisses the dialog and finishes all activities through
        // AppContextHolder.
        final DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setMessage("域名切换成功");
        dialogBuilder.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils2.dismissSafely(dialogBuilder.getDialog());
                AppContextHolder.finishAll();
            }
        });
        DialogUtils2.showSimpleDialog(activity, dialogBuilder);

        // Persists the values read back from UrlConfig after setHosts, so storage holds whatever
        // setHosts stored.
        AppContext.getInstance().getConfigManager().saveApiHost(UrlConfig.apiHost);
        AppContext.getInstance().getConfigManager().saveH5Host(UrlConfig.h5Host);
        AppContext.getInstance().getConfigManager().saveFileHost(UrlConfig.fileHost);
        AppContext.getInstance().getConfigManager().saveGatewayHost(UrlConfig.gatewayHost);

        // Redraws the label and rewrites the inputs from UrlConfig, so the fields show the values
        // that were applied.
        refreshDomainText();
    }

    /**
     * Shows the in-memory UrlConfig.apiVersion, so it must be called after the version has been
     * set.
     */
    private void refreshVersionText() {
        StringBuffer data = new StringBuffer();
        data.append("当前api版本号：").append(UrlConfig.apiVersion);
        currentVersionText.setText(data.toString());
    }


    /**
     * Besides the label, it overwrites all four inputs with the current hosts, so any unapplied
     * edits in the fields are lost whenever it runs.
     */
    private void refreshDomainText() {
        StringBuffer data = new StringBuffer();
        data.append("当前api域名：").append("\n");
        data.append(UrlConfig.apiHost).append("\n");
        data.append("当前商城域名:").append("\n");
        data.append(UrlConfig.h5Host).append("\n");
        data.append("当前文件上传地址：").append("\n");
        data.append(UrlConfig.fileHost).append("\n");
        data.append("当前网关地址：").append("\n");
        data.append(UrlConfig.gatewayHost);
        currentDomainText.setText(data.toString());

        apiDomainInput.setText(UrlConfig.apiHost);
        mallDomainInput.setText(UrlConfig.h5Host);
        fileDomainInput.setText(UrlConfig.fileHost);
        gatewayDomainInput.setText(UrlConfig.gatewayHost);
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("域名设置页");
    }

    /**
     * 填充域名到域名输入框上
     * @param apiDomain apiDomain
     * @param mallDomain mallDomain
     * @param fileDomain fileDomain
     * @param gatewayDomain gatewayDomain
     */
    public void fillDomainInputs(
            String apiDomain,
            String mallDomain,
            String fileDomain,
            String gatewayDomain
    ) {
        // Any empty argument leaves every input unchanged and shows a toast; the five presets in
        // showEnvDialog all pass non-empty values.
        if (TextUtils.isEmpty(apiDomain)
                || TextUtils.isEmpty(mallDomain)
                || TextUtils.isEmpty(fileDomain)
                || TextUtils.isEmpty(gatewayDomain)
        ) {
            ToastUtils.show(activity, "域名不能为空");
            return;
        }

        apiDomainInput.setText(apiDomain);
        mallDomainInput.setText(mallDomain);
        fileDomainInput.setText(fileDomain);
        gatewayDomainInput.setText(gatewayDomain);
    }

    @Override
    public void onClick(View view) {
        // Routes each button to its handler; the reset case applies a fixed version directly
        // without reading the version input.
        switch (view.getId()) {
            case R.id.apply_domain_button: {
                applyDomainInputs();
                break;
            }
            case R.id.select_env_button: {
                showEnvDialog();
                break;
            }
            case R.id.apply_version_button:{
                applyVersionInput();
                break;
            }
            case R.id.reset_version_button:{
                switchApiVersion("2.2.2");
                break;
            }
        }
    }
}
