/*
 * Runs a two-step flow for replacing the account's mobile number. In the first step the user
 * enters the new number and answers an image captcha fetched for this device, and checkValidate
 * reports back through onError, onSuccess or onCaptchaRefresh. Code 0, or pressing the negative
 * button of the code 1 dialog, switches to the second step, which starts a 60-second countdown and
 * requests an SMS code. The four code boxes feed codeFormHelper, and submitting calls changePhone,
 * whose onResult stores the new number, posts an event and logs out. The requestInFlight flag is
 * set before each guarded network call and cleared by onResult, onError, onSuccess and both SMS
 * callbacks.
 */
package com.ym.ecpark.xmall.ui.page.changePhone;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.ecpark.common.helper.SequentialCodeInputWatcher;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.StringUtils;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.logic.passwd.manager.PassWdResultCallback;
import com.ym.ecpark.logic.passwd.manager.OperationListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.load.IoUtils;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.common.utils.CharsetUtils;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * 直接更换手机号
 */
@InsertPageLayout(parent = R.id.pagenizeContentFrame, value = R.layout.ym_layout_change_phone_page)
public class ChangePhonePage extends BaseYmPage implements View.OnClickListener, OperationListener, TextWatcher,
        SendCaptchaCallback, PassWdResultCallback {

    /**
     * showCodeStep hides this container and shows codeStepView; nothing in this page switches
     * back.
     */
    private View inputStepView;
    private EditText phoneInput;
    private EditText captchaInput;
    private ImageView captchaImage;
    private Button nextButton;
    private View codeStepView;
    private TextView phoneLabel;
    private EditText codeInput1;
    private EditText codeInput2;
    private EditText codeInput3;
    private EditText codeInput4;
    private TextView countdownText;
    private Button sendCodeButton;
    /**
     * Read once in initViews and sent both in the captcha image URL and to checkValidate.
     */
    private String deviceId;
    /**
     * Seconds left on the resend countdown; countdownTask decrements it and resets it to 60 when
     * it runs out, so the next countdown starts full.
     */
    private int countdownSeconds = 60;
    /**
     * Collects the four code boxes; its listener enables sendCodeButton from the ready flag, and
     * getCode supplies the code passed to changePhone.
     */
    private SequentialCodeInputWatcher codeFormHelper;

    public ChangePhonePage(PageActivity pageActivity, int i) {
        super(pageActivity, i);
        // Binds views and listeners and requests the first captcha as soon as the page is built.
        initViews();
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitleRes(R.string.ym_change_phone_title);
    }

    /**
     * Kept in a field so the code 1 dialog's negative listener can dismiss it; the lambda reads
     * the field when clicked, after showDialog has assigned it.
     */
    private Dialog loadingDialog = null;

    @Override
    public void onSendCaptchaSuccess() {
        requestInFlight = false;
    }

    @Override
    public void onSendCaptchaFailed(int code, String msg) {
        requestInFlight = false;
        // Shows the server message in a custom toast view with an icon rather than a plain text
        // toast.
        View mView = View.inflate(getContext(), R.layout.ym_layout_passwd_safe_notify, null);
        ((ImageView) mView.findViewById(R.id.nofityImage)).setImageResource(R.mipmap.ym_img_safe7);
        ((TextView) mView.findViewById(R.id.nofity)).setText(msg);
        ToastUtils.show(getContext(), mView);
    }

    @Override
    public void onResult(boolean success, String msg) {
        requestInFlight = false;
        if (success) {
            String newPhone = phoneInput.getText().toString();
            // The cached user info is updated before logout, so anything reading it sees the new
            // number.
            AppContext.getInstance().getUserManager().getUserInfo().setMobile(newPhone);
            ToastUtils.show(getContext(), msg);
            BaseMessageEvent messageEvent = new BaseMessageEvent();
            messageEvent.setEventType(3);
            postEvent(messageEvent);
            AppContext.getInstance().getLoginManager().logout(this);
        } else {
            ToastUtils.show(getContext(), msg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        requestInFlight = false;
        // Outcome of checkValidate: code 0 goes straight to the SMS step, code 1 shows msg and
        // moves on from the dialog's negative button, and any other code shows msg and resets the
        // captcha through onSuccess.
        if (code == 0) {
            showCodeStep();
        } else if (code == 1) {
            final DialogBuilder builder = new DialogBuilder(getContext());
            builder.setMessage(msg);
            builder.setNegativeListener(v -> {
                showCodeStep();
                DialogUtils2.dismissSafely(loadingDialog);
            });
            loadingDialog = DialogUtils2.showDialog(getContext(), builder);
        } else {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setMessage(msg);
            DialogUtils2.showSimpleDialog(getContext(), builder);
            onSuccess();
        }
    }

    @Override
    public void onSuccess() {
        requestInFlight = false;
        // Only the first step is reset here: a new captcha image is requested for the current
        // number and the old answer is cleared, so the user answers the new image.
        refreshCaptcha(phoneInput.getText().toString());
        captchaInput.setText("");
    }

    /**
     * Guards nextButton, sendCodeButton and countdownText so a second tap is ignored until a
     * callback clears it; captcha image taps bypass it.
     */
    private boolean requestInFlight = false;

    @Override
    public void onClick(View v) {
        // Both numbers are read before the switch because several branches use them; oldPhone
        // comes from the cached user info.
        String newPhone = phoneInput.getText().toString();
        String oldPhone = AppContext.getInstance().getUserManager().getUserInfo().getMobile();
        switch (v.getId()) {
            case R.id.nextButton:
                if (requestInFlight) {
                    return;
                }
                String captcha = captchaInput.getText().toString();
                // Checks stop at the first failure: empty, not exactly 11 characters, equal to the
                // current number, then empty captcha. For example, a 10-digit entry shows the
                // format tip and never reaches checkValidate.
                if (TextUtils.isEmpty(newPhone)) {
                    DialogUtils2.showMessageRes(activity, R.string.ym_input_phone_hint);
                } else if (newPhone.length() != 11) {
                    DialogUtils2.showMessageRes(activity, R.string.ym_tip_phone_format);
                } else if (newPhone.equals(oldPhone)) {
                    DialogUtils2.showMessageRes(activity, R.string.ym_tip_new_phone);
                } else if (TextUtils.isEmpty(captcha)) {
                    DialogUtils2.showMessageRes(activity, R.string.ym_input_captcha_hint);
                } else {
                    requestInFlight = true;
                    AppContext.getInstance().getLoginManager().checkValidate(captcha, oldPhone, newPhone, deviceId, this);
                }
                break;
            case R.id.sendCodeButton:
                if (requestInFlight) {
                    return;
                }
                requestInFlight = true;
                // sendCodeButton is enabled only through codeFormHelper's ready flag; the reply
                // arrives in onResult.
                String code = codeFormHelper.getCode();
                AppContext.getInstance().getLoginManager().changePhone(oldPhone, newPhone, code, this);
                break;
            case R.id.captchaImage:
                // Manual refresh shows a spinning loading image, which refreshCaptcha's callback
                // stops once bytes or a bitmap arrive.
                captchaImage.setImageResource(R.mipmap.loading);
                AnimationUtils.startRotateAnimation(captchaImage, 2000L);
                refreshCaptcha(newPhone);
                break;
            case R.id.countdownText:
                if (requestInFlight) {
                    return;
                }
                requestInFlight = true;
                // Resend: the label stays disabled while countdownTask runs and is re-enabled by
                // it at zero; the first tick is posted immediately.
                countdownText.setEnabled(false);
                post(countdownTask);
                requestSmsCode(newPhone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCaptchaRefresh() {
        // OperationListener callback that fetches a new image and clears the stale answer; unlike
        // the other callbacks it leaves requestInFlight unchanged.
        refreshCaptcha(phoneInput.getText().toString());
        captchaInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both inputs, so both are re-read on any edit. With an 11-digit number, three
        // captcha characters leave nextButton disabled and a fourth enables it.
        String captcha = captchaInput.getText().toString();
        String newPhone = phoneInput.getText().toString();
        nextButton.setEnabled(newPhone.length() == 11 && captcha.length() == 4);
    }

    /**
     * Called on check success; swaps the visible step, shows the target number, starts the
     * countdown and sends the first SMS request.
     */
    private void showCodeStep() {
        String newPhone = phoneInput.getText().toString();
        phoneLabel.setText(newPhone);
        inputStepView.setVisibility(View.GONE);
        codeStepView.setVisibility(View.VISIBLE);
        countdownText.setEnabled(false);
        post(countdownTask);
        requestSmsCode(newPhone);
        titleHelper.setTitleRes(R.string.ym_present_phone_title);
        // Focus goes to the first code box so typing can begin at once.
        codeInput1.setFocusable(true);
        codeInput1.setFocusableInTouchMode(true);
        codeInput1.requestFocus();
    }

    private void requestSmsCode(String newPhone) {
        // Replies arrive at onSendCaptchaSuccess or onSendCaptchaFailed, which clear
        // requestInFlight.
        AppContext.getInstance().getLoginManager().sendCaptcha(newPhone, 4, this);
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count and reposts itself one second later. Starting from 60,
            // the label shows 59 immediately, 0 after 59 seconds, and on the next tick switches to
            // the stop text, re-enables and resets to 60.
            if (countdownSeconds > 0) {
                countdownSeconds--;
                countdownText.setText(countdownSeconds + getString(R.string.ym_passwd_countdown_tail));
                postDelayed(this, 1000);
            } else {
                countdownText.setText(R.string.ym_passwd_countdown_stop);
                countdownText.setEnabled(true);
                countdownSeconds = 60;
            }
        }
    };

    private void initViews() {
        deviceId = DeviceUtils.getDeviceId(getContext());
        inputStepView = findView(R.id.inputStepView);
        codeStepView = findView(R.id.codeStepView);
        phoneInput = findView(R.id.phoneInput);
        captchaInput = findView(R.id.captchaInput);
        captchaImage = findView(R.id.captchaImage);
        // 控件添加旋转动画
        AnimationUtils.startRotateAnimation(captchaImage, 2000L);
        nextButton = findView(R.id.nextButton);
        phoneLabel = findView(R.id.phoneLabel);
        codeInput1 = findView(R.id.codeInput1);
        codeInput2 = findView(R.id.codeInput2);
        codeInput3 = findView(R.id.codeInput3);
        codeInput4 = findView(R.id.codeInput4);
        countdownText = findView(R.id.countdownText);
        sendCodeButton = findView(R.id.sendCodeButton);
        codeFormHelper = new SequentialCodeInputWatcher();
        codeFormHelper.addInput(codeInput1);
        codeFormHelper.addInput(codeInput2);
        codeFormHelper.addInput(codeInput3);
        codeFormHelper.addInput(codeInput4);
        codeFormHelper.setListener((ready, code) -> sendCodeButton.setEnabled(ready));
        nextButton.setOnClickListener(this);
        countdownText.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(this);
        captchaInput.addTextChangedListener(this);
        refreshCaptcha(phoneInput.getText().toString());
    }

    private void refreshCaptcha(String newPhone) {
        String newPhoneNotify = null;
        // Only an 11-character number is masked, keeping the first three and last four characters,
        // so 13800001234 becomes 138****1234 before encodeHeader runs; otherwise string
        // concatenation puts the text null into the mark-mobile parameter.
        if (StringUtils.isNotEmpty(newPhone) && newPhone.length() == 11) {
            newPhoneNotify = newPhone.substring(0, 3) + "****" + newPhone.substring(7);
            newPhoneNotify = CharsetUtils.encodeHeader(newPhoneNotify);
        }
        // The URL carries the device id and the masked number; the image itself is loaded straight
        // into captchaImage.
        String logoUrl = UrlConfig.apiHost + "/api/antirobot-captcha?deviceid=" + deviceId + "&mark-mobile=" + newPhoneNotify;
        IoUtils task = IoUtils.create(logoUrl);
        // If no task is created, no request is made and the current image and animation are left
        // as they are.
        if (task == null) {
            return;
        }
        task.view = captchaImage;
        task.loadPolicy = HoverLoadPolicy.ONLY_NET;
        // Stops the loading rotation only when the load delivered bytes or a bitmap.
        task.callback = (key, view, bytes, bitmap) -> {
            if (bytes != null || bitmap != null) {
                captchaImage.clearAnimation();
            }
        };
        Hover.getInstance().submitTask(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countdownTask reposts itself every second while seconds remain, so it is removed here to
        // stop it from touching views after the page is destroyed.
        handler.removeCallbacks(countdownTask);
    }
}
