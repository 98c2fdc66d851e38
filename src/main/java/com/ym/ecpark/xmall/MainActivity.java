/*
 * Hosts the app's page container. On create it either shows a privacy consent dialog or, once
 * consent is stored in the "boot" preferences, requests runtime permissions through
 * PermissionInit. A full grant does four things: it attaches the activity to the page manager,
 * stores any launch deep link, shows the first page and posts staggered startup work on the main
 * thread. A denial instead shows a dialog that can open the app's system settings, and the
 * returnedFromSettings flag makes onResume ask for permissions again on return. The other
 * lifecycle callbacks pause and resume step counting, record wakeup and background stats, and tear
 * services down on destroy.
 */
package com.ym.ecpark.xmall;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.easypermission.GrantResult;
import com.ym.ecpark.common.framework.activity.BaseActivity;
import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.helper.MainPageHolder;
import com.ym.ecpark.common.helper.StepManager;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.helper.WebLinkSpan;
import com.ym.ecpark.common.push.bean.DeepLinkBean;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.page.manager.PageLogicManager;
import com.ym.ecpark.xmall.ui.page.base.BaseYmContainerPage;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;
import app.context.AppContextHolder;
import app.log.LogCallback;
import com.ym.ecpark.common.log.core.Logger;
import app.stat.config.StatManager;

import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.Map;

import net.neevek.android.lib.paginize.anim.SlidePageAnimator;
import net.neevek.android.lib.paginize.annotation.InjectPageAnimator;

/**
 * The annotation gives pages shown in this activity the slide page animator, while navigation
 * itself goes through the shared PageLogicManager.
 */
@InjectPageAnimator(SlidePageAnimator.class)
public class MainActivity extends BaseActivity {

    /**
     * Created only when consent is not yet stored; stays null otherwise.
     */
    private Dialog privacyDialog = null;
    /**
     * Preferences named "boot", created in onCreate before anything reads them; the is_agree flag
     * in them decides between the consent dialog and the permission request.
     */
    private PrefsHelper bootPrefs = null;
    /**
     * Turns on only after the settings screen was started, and onResume clears it after re-running
     * the permission request, so ordinary resumes don't ask again.
     */
    private boolean returnedFromSettings = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().log("xmall_log", "MainActivity onCreate ");
        bootPrefs = new PrefsHelper(this, "boot");
        // Consent is read on every create; without it nothing else starts until the user accepts
        // the dialog.
        if (bootPrefs.getBoolean("is_agree")) {
            checkPermissions();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * reportAppQuit runs first, while AppContext and its page manager are still in place, so the
     * quit event can read the current page before the later calls clear the holder and release
     * services.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportAppQuit();
        MainPageHolder.getInstance().clear();
        com.yyz.hover.a.f().b();
        AppContext.getInstance().release();
        StepManager.getInstance().stop();
        LocationHelper.getInstance().destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.getInstance().log("xmall_log", "MainActivity onNewIntent ");
        // setIntent makes the new intent the activity's intent. If the page manager is not
        // attached yet, handleDeepLink reads this link later through getIntent during init. If it
        // is attached, the link is handed to the push manager at once.
        setIntent(intent);
        if (AppContext.getInstance().getPageLogicManager().isActivityAttached()) {
            DeepLinkBean deepLinkBean = parseDeepLink(intent);
            if (deepLinkBean != null) {
                AppContext.getInstance().getPushLogicManager().handleDeepLink(deepLinkBean);
            }
        }
    }

    /**
     * Step counting stops whenever the activity goes to the background and an AppDaemonEd event is
     * recorded; onResume undoes both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (StepManager.getInstance().isStarted()) {
            StepManager.getInstance().stop();
        }
        StatManager.getInstance().trackEvent("AppDaemonEd");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.getInstance().trackEvent("AppWakeupEd");
        // True only after the denied-permission dialog opened system settings; the request runs
        // again so that a grant made there continues startup.
        if (returnedFromSettings) {
            checkPermissions();
            returnedFromSettings = false;
        }
        // Counting restarts only when StepManager reports it started, and run steps are uploaded
        // only when it also reports changed data.
        if (StepManager.getInstance().isStarted()) {
            StepManager.getInstance().restart();
            if (StepManager.getInstance().isDataChanged()) {
                AppContext.getInstance().getGatewayRequest().uploadRunSteps();
            }
        }
    }

    /**
     * Makes the window background transparent, then posts showPageExclusively(1000) to the main
     * thread through TaskHelper rather than calling it inline.
     */
    private void initWindowBackground() {
        MainActivity.this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        TaskHelper.execute(TaskHelper.THREAD_MAIN, () -> AppContext.getInstance().getPageLogicManager().showPageExclusively(1000));
    }

    /**
     * Sends an AppQuit stat whose params are YmStatExtendsValue converted to a string map.
     * curModel is the current page's tag, and curUrl is its page title for BaseYmContainerPage or
     * BaseYmPage only. With no current page both stay null, and with no page manager no event is
     * sent.
     */
    private void reportAppQuit() {
        YmStatExtendsValue extendsValue = new YmStatExtendsValue();
        PageLogicManager pageLogicManager = AppContext.getInstance().getPageLogicManager();
        if (pageLogicManager != null) {
            String curModel = null;
            String curUrl = null;
            BasePage curPage = pageLogicManager.getCurrentPage();
            if (curPage != null) {
                curModel = curPage.getPageTag();
                if (curPage instanceof BaseYmContainerPage) {
                    curUrl = ((BaseYmContainerPage) curPage).getPageTitle();
                } else if (curPage instanceof BaseYmPage) {
                    curUrl = ((BaseYmPage) curPage).getPageTitle();
                }
            }
            extendsValue.setCurModel(curModel);
            extendsValue.setCurUrl(curUrl);
            Map<String, String> params = JsonUtils.objectToStringMap(extendsValue, YmStatExtendsValue.class);
            StatManager.getInstance().trackEventWithParams("AppQuit", params);
        }
    }

    private void init() {
        // The page manager is attached to this activity before handleDeepLink keeps the launch
        // intent's link, which the main container dispatches once it shows.
        initManagers();
        handleDeepLink();
    }

    /**
     * Called from onCreate, from the privacy agree button and from onResume after settings. Each
     * full grant runs init, the window setup and the delayed tasks again, while PermissionInit's
     * own setup runs only on the first grant. Any denial leads to the settings dialog.
     */
    private void checkPermissions() {
        PermissionInit.requestPermissions(this, new PermissionInit.PermissionCallback() {
            @Override
            public void onPermissionsGranted(Map<String, GrantResult> result) {
                init();
                initWindowBackground();
                scheduleDelayedTasks();
            }

            @Override
            public void onPermissionDenied(String deniedPermission) {
                showPermissionDeniedDialog();
            }
        });
    }

    /**
     * Does nothing while the holder has no main page.
     */
    private void loadMainPage() {
        MainContainerPage mainPage = MainPageHolder.getInstance().getPage();
        if (mainPage != null) mainPage.refreshAllPages();
    }

    /**
     * On success, log upload is registered only when the config log flag equals 1 and is
     * unregistered for any other value; on error it is unregistered. Both branches pass the
     * application context, not this activity.
     */
    private void registerNetworkCallback() {
        Logger.getInstance().addCallback(new LogCallback() {
            @Override
            public void onSuccess() {
                if (AppContext.getInstance().getConfigManager().getLogFlag() == 1) {
                    AppContext.getInstance().getLogUpLoadManager().register(AppContextHolder.getAppContext());
                } else {
                    AppContext.getInstance().getLogUpLoadManager().unregister(AppContextHolder.getAppContext());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                AppContext.getInstance().getLogUpLoadManager().unregister(AppContextHolder.getAppContext());
            }
        });
    }

    /**
     * Delays count from the permission grant and every task runs on the main thread: steps start
     * at 2 s, config sync and boot page at 3 s, main page refresh at 5 s, the log callback at 7 s
     * and stat upload at 10 s. The boot page gets the screen width of this activity.
     */
    private void scheduleDelayedTasks() {
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN,
                () -> StepManager.getInstance().start(), 2000L);
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, () -> AppContext.getInstance().getConfigManager().syncConfig(), 3000L);
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, () -> AppContext.getInstance().getLoginManager().loadBootPage(DisplayUtils.getScreenWidth(this)), 3000L);
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, this::loadMainPage, 5000L);
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, this::registerNetworkCallback, 7000L);
        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN,
                () -> StatManager.getInstance().upload(), 10000L);
    }

    /**
     * Registers this activity globally and attaches it to the page manager; onNewIntent checks
     * that attachment to choose between handling a link now and leaving it for handleDeepLink.
     */
    private void initManagers() {
        AppContextHolder.setMainActivity(this);
        AppContext.getInstance().getPageLogicManager().attachActivity(this);
    }

    /**
     * Reads the current intent, which onNewIntent may have replaced, and only stores the parsed
     * link on the push manager without handling it. A missing intent or an unparsable link leaves
     * nothing stored.
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        DeepLinkBean deepLinkBean = parseDeepLink(intent);
        if (deepLinkBean == null) {
            return;
        }
        AppContext.getInstance().getPushLogicManager().setDeepLink(deepLinkBean);
    }

    /**
     * The intent_url extra takes priority. The param and title extras are passed with the link to
     * the push manager, which builds the DeepLinkBean.
     */
    private DeepLinkBean parseDeepLink(Intent intent) {
        if (intent == null) {
            return null;
        }
        String deepLink = intent.getStringExtra("intent_url");
        if (TextUtils.isEmpty(deepLink)) {
            // fall back to the intent_url value in the query of the data URI
            Uri uri = intent.getData();
            if (uri != null) {
                String query = uri.getQuery();
                if (StringUtils.isNotEmpty(query)) {
                    // The link is everything after the first "intent_url=", up to any second
                    // occurrence, and is used unparsed. For the query "a=1&intent_url=x&b=2" the
                    // split gives ["a=1&", "x&b=2"], so the link is "x&b=2". A query without the
                    // key yields a single item and no link.
                    String[] queryItems = query.split("intent_url=");
                    if (queryItems.length > 1) {
                        deepLink = queryItems[1];
                    }
                }
            }
            // Null is returned only when neither the extra nor the URI query supplied a link.
            if (TextUtils.isEmpty(deepLink)) {
                return null;
            }
        }
        String param = intent.getStringExtra("param");
        String title = intent.getStringExtra("title");
        return AppContext.getInstance().getPushLogicManager().parseIntent(title, deepLink, param);
    }

    private void showPrivacyDialog() {
        privacyDialog = new Dialog(this, R.style.CommonDialog);
        privacyDialog.setContentView(R.layout.dialog_privacy);
        privacyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView privacyText = privacyDialog.findViewById(R.id.agree_privacy_text);
        // LinkMovementMethod is set so that taps on clickable spans in this text are delivered.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        final SpannableString spannableString = new SpannableString(privacyText.getText());
        int color = getResources().getColor(R.color.schemeLinkColor);
        // The span covers fixed character offsets 27 to 34 of the layout's text, so editing that
        // text means moving these offsets; setSpan throws if the text is shorter than 34
        // characters.
        spannableString.setSpan(new WebLinkSpan(color, "隐私权政策",
                UrlConfig.privacyPolicyUrl), 27, 34, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyText.setText(spannableString);
        privacyDialog.findViewById(R.id.tv_agree).setOnClickListener(v -> {
            // Consent is saved before the permission request, so later launches skip this dialog
            // even if permissions are then denied.
            bootPrefs.putBoolean("is_agree", true);
            checkPermissions();
            privacyDialog.dismiss();
        });
        // Declining closes the activity without saving anything, so the dialog appears again on
        // the next launch.
        privacyDialog.findViewById(R.id.iv_disagree).setOnClickListener(v -> {
            privacyDialog.dismiss();
            finish();
        });
        // Not cancelable, so the back key can't skip the choice.
        privacyDialog.setCancelable(false);
        privacyDialog.show();
    }

    /**
     * Explains that phone, location and external storage read permissions are needed. The negative
     * button opens this app's system details settings, and the positive button closes the
     * activity.
     */
    private void showPermissionDeniedDialog() {
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage("车智会APP需要您开启电话，定位和外置存贮卡读取权限后才可以正常使用，" +
                "请前往系统设置中授予应用权限。");
        dialog.setNegativeText("前往设置");
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    // Set after startActivity, so the flag turns on only when the settings screen
                    // was started; onResume reads it.
                    returnedFromSettings = true;
                } catch (Exception e) {
                    // If startActivity throws, the error is printed and the dialog still closes
                    // without setting the flag.
                    e.printStackTrace();
                }
                dialog.getDialog().dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getDialog().dismiss();
                finish();
            }
        });
        // Not cancelable, so the user has to choose between settings and exiting.
        dialog.setCancelable(false);
        DialogUtils2.showDialog(MainActivity.this, dialog);
    }

}
