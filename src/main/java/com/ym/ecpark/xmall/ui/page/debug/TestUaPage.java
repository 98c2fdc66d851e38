/*
 * Debug page for choosing the user agent string that is saved to the app config. The three preset
 * buttons only fill the input field through applyUa. The apply button runs saveUa, which stores
 * the input text through the config manager and shows a dialog whose negative action finishes the
 * current activity, schedules MainActivity to relaunch one second later and exits the process. On
 * construction the page also shows the user agent reported by a temporary X5 WebView.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import app.context.AppContextHolder;
import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.base_content_layout, value = R.layout.test_ua_layout)
public class TestUaPage extends BaseYmPage implements View.OnClickListener {

    public TestUaPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        initViews();
    }

    @InjectView(R.id.ua_input_text)
    private TextView uaInputText;
    @InjectView(R.id.current_ua_text)
    private TextView currentUaText;

    /**
     * Rejects empty text with a toast; otherwise it only writes the preset into the input field
     * and saves nothing until the apply button is pressed.
     */
    private void applyUa(String ua) {
        if (TextUtils.isEmpty(ua)) {
            ToastUtils.show(activity, "UA不能为空");
            return;
        }
        uaInputText.setText(ua);
    }

    private void initViews() {
        findView(R.id.apply_ua_button1).setOnClickListener(this);
        findView(R.id.apply_ua_button2).setOnClickListener(this);
        findView(R.id.apply_ua_button3).setOnClickListener(this);

        findView(R.id.apply_ua_button).setOnClickListener(this);

        // Reading the current user agent needs a live activity to build a WebView; without one,
        // the label is left unchanged.
        if (AppContextHolder.getActivity() == null) {
            return;
        }

        // 当前ua
        WebView webView = new CustomX5WebView(AppContextHolder.getActivity());
        currentUaText.setText("当前ua:\n" + webView.getSettings().getUserAgentString());
        webView.destroy();
    }

    private void restartApp() {
        Intent startActivity = new Intent(activity, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any pending intent with request code 0. The RTC alarm fires
        // 1000 ms from now, after System.exit has ended this process, and relaunches MainActivity.
        PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        System.exit(0);
    }

    private void saveUa() {
        String ua = uaInputText.getText().toString();
        if (TextUtils.isEmpty(ua)) {
            ToastUtils.show(activity, "UA不能为空");
            return;
        }
        // The value is stored before the dialog appears, so it is kept even if the tester closes
        // the dialog without restarting; the dialog text says it takes effect after a restart.
        AppContext.getInstance().getConfigManager().setUserAgent(ua);

        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setMessage("UA设置成功，需要重启后生效，是否重启");
        // Restarting is bound to the dialog's negative listener: it dismisses the dialog, finishes
        // the holder's current activity if there is one, then calls restartApp.
        dialogBuilder.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.getDialog().dismiss();
                if (AppContextHolder.getActivity() != null) {
                    AppContextHolder.getActivity().finish();
                }
                restartApp();
            }
        });

        DialogUtils2.showDialog(activity, dialogBuilder);
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("切换UA");
    }

    @Override
    public void onClick(View view) {
        // Buttons 1 to 3 fill in fixed preset strings; only apply_ua_button persists anything.
        switch (view.getId()) {
            case R.id.apply_ua_button1: {
                applyUa("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");
                break;
            }
            case R.id.apply_ua_button2: {
                applyUa("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4");
                break;
            }
            case R.id.apply_ua_button3: {
                applyUa("Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
                break;
            }
            case R.id.apply_ua_button: {
                saveUa();
                break;
            }
        }

    }

}
