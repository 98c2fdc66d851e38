/*
 * Drives a two-step password reset screen: step one collects a phone number and an SMS code, and
 * step two collects and confirms the new password. Tapping the resend button opens a reusable
 * image-captcha dialog. A correct captcha triggers the SMS request and starts a 60-second
 * countdown on the resend button. In step one the next button sends the phone and code for
 * checking, and its success callback moves step from 1 to 2 and re-lays out the page. In step two
 * the next button sends phone, code and new password for reset, and success shows a full-screen
 * dialog whose button closes the page. Managers report back through the callback interfaces the
 * class implements, and text handling branches on the step field.
 */
package com.ym.ecpark.xmall.ui.page.passwd;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso3.Callback;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.StringUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.login.manager.CheckCaptchaCallback;
import com.ym.ecpark.logic.passwd.manager.CheckCodeCallback;
import com.ym.ecpark.logic.passwd.manager.ResetPwdCallback;
import com.ym.ecpark.logic.passwd.manager.SendCodeCallback;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;
import app.image.picasso.ImageLoader;

import java.util.regex.Pattern;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONObject;

/**
 * The page itself is the text watcher for the four main inputs, the click listener for most
 * buttons, and the callback target for every manager request and for the captcha image load.
 */
@InsertPageLayout(parent = R.id.content, value = R.layout.pg_reset_pwd)
public class ResetPwdPage extends BaseYmPage
        implements TextWatcher, View.OnClickListener, CheckCodeCallback, ResetPwdCallback, SendCodeCallback, Callback,
        CheckCaptchaCallback {

    @InjectView(R.id.phone_input)
    private EditText phoneInput;
    @InjectView(R.id.code_input)
    private EditText codeInput;
    @InjectView(R.id.new_pwd_input)
    private EditText newPwdInput;
    @InjectView(R.id.confirm_pwd_input)
    private EditText confirmPwdInput;

    @InjectView(R.id.next)
    private TextView nextButton;

    @InjectView(R.id.step_one_layout)
    private View stepOneLayout;
    @InjectView(R.id.step_two_layout)
    private View stepTwoLayout;
    @InjectView(R.id.resend_button)
    private TextView resendButton;
    /**
     * Shown while the new password fails the rule and made INVISIBLE once it passes, which keeps
     * the space it takes in the layout.
     */
    @InjectView(R.id.pwd_rule_layout)
    LinearLayout pwdRuleLayout;
    @InjectView(R.id.tip)
    private TextView tipText;
    @InjectView(R.id.clear_phone_input_btn)
    private View clearPhoneButton;
    @InjectView(R.id.clear_code_input_btn)
    private View clearCodeButton;
    @InjectView(R.id.clear_new_pwd_input_btn)
    private View clearNewPwdButton;
    @InjectView(R.id.clear_confirm_pwd_input_btn)
    private View clearConfirmPwdButton;
    @InjectView(R.id.toggle_new_pwd_btn)
    private ImageView newPwdToggle;
    @InjectView(R.id.toggle_confirm_pwd_btn)
    private ImageView confirmPwdToggle;

    /**
     * This dialog and the four views below stay null until showCaptchaDialog first builds the
     * dialog and initCaptchaDialog fills them; afterTextChanged counts a null captchaInput as an
     * empty captcha.
     */
    private Dialog captchaDialog;
    private EditText captchaInput;
    private ImageView captchaImage;
    private TextView captchaConfirmButton;
    private ProgressBar progressBar;

    /**
     * Either 1 or 2; it only changes from 1 to 2 in onCheckCaptchaSuccess, and it selects the
     * branch taken in afterTextChanged, onClick and updateStepView.
     */
    private int step = 1;
    /**
     * Read once in bindListeners, then used both in the captcha image URL and in the checkCode
     * request.
     */
    private String deviceId = null;
    /**
     * Seconds left on the resend countdown; 60 means no countdown is running, which w0 uses to
     * decide whether to restart it.
     */
    private int countdownSeconds = 60;

    /**
     * Posted by showTip with a three-second delay; m0 removes it if it is still pending.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipText.setVisibility(View.GONE);
        }
    };

    /**
     * Wires all listeners first, then lays out step one.
     */
    public ResetPwdPage(PageActivity activity, int requestId) {
        super(activity, requestId);
        bindListeners();
        updateStepView();
    }

    /**
     * Does nothing if the captcha dialog was never built.
     */
    private void dismissCaptchaDialog() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    /**
     * Runs once, when showCaptchaDialog first creates the dialog, and caches the dialog's views in
     * fields. Tapping the image goes through onClick to load a fresh captcha.
     */
    private void initCaptchaDialog(final Dialog dialog) {
        captchaInput = dialog.findViewById(R.id.input);
        captchaImage = dialog.findViewById(R.id.captcha);
        progressBar = dialog.findViewById(R.id.progress);

        captchaImage.setOnClickListener(this);

        View cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(view -> dialog.dismiss());

        captchaConfirmButton = dialog.findViewById(R.id.btn_confirm);
        // The phone is read at tap time and sent with deviceId and the typed captcha; the answer
        // arrives in onCheckCodeResult.
        captchaConfirmButton.setOnClickListener(view -> {
            String phone = phoneInput.getText().toString();
            String captcha = captchaInput.getText().toString();
            AppContext.getInstance().getPassWdManager().checkCode(phone, deviceId, captcha, ResetPwdPage.this);
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Confirm is enabled only while the captcha field holds at least one character.
                captchaConfirmButton.setEnabled(editable.length() > 0);
            }
        });
    }

    /**
     * Each toggle keeps its password field in its view tag, so one onClick branch handles both
     * toggles.
     */
    private void bindListeners() {
        clearPhoneButton.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        clearNewPwdButton.setOnClickListener(this);
        clearConfirmPwdButton.setOnClickListener(this);
        newPwdToggle.setTag(newPwdInput);
        newPwdToggle.setOnClickListener(this);
        confirmPwdToggle.setTag(confirmPwdInput);
        confirmPwdToggle.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        deviceId = DeviceUtils.getDeviceId(getContext());
        confirmPwdInput.addTextChangedListener(this);
        newPwdInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        resendButton.setOnClickListener(this);

        // The title's right button closes the page without resetting anything.
        titleHelper.setRightClickListener(view -> finish());

        phoneInput.addTextChangedListener(this);

        // These focus listeners show a clear button only while its field is focused and non-empty;
        // afterTextChanged updates the same buttons as text changes.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisibilityIfChanged(clearPhoneButton, hasFocus && phoneInput.length() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisibilityIfChanged(clearCodeButton, hasFocus && codeInput.length() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisibilityIfChanged(clearNewPwdButton, hasFocus && newPwdInput.length() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisibilityIfChanged(clearConfirmPwdButton, hasFocus && confirmPwdInput.length() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Hides any tip, then shows only the layout for the current step. Step two also changes the
     * title and the button text, and disables next until afterTextChanged sees two valid
     * passwords.
     */
    private void updateStepView() {
        ViewUtils.setVisibilityIfChanged(tipText, View.GONE);
        switch (step) {
            case 1:
                ViewUtils.setVisibilityIfChanged(stepOneLayout, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(stepTwoLayout, View.GONE);

                // setFilters replaces the field's whole filter list with this single filter.
                applyPhoneInputFilter(phoneInput);
                ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
                break;
            case 2:
                titleHelper.setTitleRes(R.string.pg_reset_pwd_step_2_title);
                nextButton.setText(R.string.btn_str_finish);

                ViewUtils.setVisibilityIfChanged(stepOneLayout, View.GONE);
                ViewUtils.setVisibilityIfChanged(stepTwoLayout, View.VISIBLE);

                nextButton.setEnabled(false);
                break;
        }
    }

    /**
     * Compiles the pattern from a string resource on every call and requires the whole string to
     * match, not just a part of it.
     */
    private boolean isValidPassword(String s) {
        String passwordStrongRegex = getString(R.string.sign_up_pw_strong_security_str);
        return Pattern.compile(passwordStrongRegex).matcher(s).matches();
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Step one: next needs exactly 11 phone characters and more than 3 characters in both the
        // captcha and the SMS code. For example, phone 11, captcha 4 and code 4 enable it, while a
        // still-null captcha field counts as 0. Captcha edits are not watched here, so this is
        // only recomputed when the phone or code changes.
        if (step == 1) {
            int phoneInputLength = phoneInput.length();
            int captchaLength = captchaInput == null ? 0 : captchaInput.length();
            int codeLength = codeInput.length();
            nextButton.setEnabled(phoneInputLength == 11 && captchaLength > 3 && codeLength > 3);

            // The editable is compared by identity to tell which field changed; any other editable
            // is treated as the code field.
            if (s == phoneInput.getEditableText()) {
                ViewUtils.setVisibilityIfChanged(clearPhoneButton, phoneInputLength > 0 ? View.VISIBLE : View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(clearCodeButton, codeLength > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            String pwdNew = newPwdInput.getText().toString();
            String pwdConfirm = confirmPwdInput.getText().toString();

            int newPwdLength = pwdNew.length();
            int confirmPwdLength = pwdConfirm.length();

            // Step two: both fields need at least 8 characters and must match the rule; whether
            // they equal each other is only checked when next is tapped.
            nextButton.setEnabled(newPwdLength > 7 && confirmPwdLength > 7 && isValidPassword(pwdNew) && isValidPassword(pwdConfirm));

            if (s == newPwdInput.getEditableText()) {
                ViewUtils.setVisibilityIfChanged(clearNewPwdButton, newPwdLength > 0 ? View.VISIBLE : View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(clearConfirmPwdButton, confirmPwdLength > 0 ? View.VISIBLE : View.GONE);
            }
            // The rule hint follows the new password field only.
            if (newPwdLength >= 8 && isValidPassword(newPwdInput.getText().toString())) {
                pwdRuleLayout.setVisibility(View.INVISIBLE);
            } else {
                pwdRuleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used to refresh after an image tap or a failed check. It shows the progress bar, which
     * onSuccess hides once the image arrives.
     */
    private void loadCaptcha() {
        ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
        String url = UrlConfig.apiHost + "/api/antirobot-captcha?deviceid=" + deviceId;
        ImageLoader.getInstance().loadWithPolicy(url, captchaImage, this);
    }

    // Rejects input once the cursor is at position 11 and drops single spaces.
    private static void applyPhoneInputFilter(final EditText phoneInput) {
        // With 11 digits already typed, an insert at the end has dstart 11 and is replaced by an
        // empty string, so the text stays at 11. Only a source equal to exactly one space is
        // dropped, so pasted text that contains spaces passes unchanged.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (dstart == 11) {
                return "";
            } else if (source.equals(" ")) {
                return "";
            } else {
                return source;
            }
        };
        phoneInput.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void setupViews() {
        // Step one's title is set here; updateStepView sets step two's.
        titleHelper.setTitleRes(R.string.pg_reset_pwd_step_1_title);
    }

    /**
     * Shows a message from a failed callback, hidden again three seconds later by hideTipRunnable.
     */
    private void showTip(String tip) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(tip);
        postDelayed(hideTipRunnable, 3000);
    }

    @Override
    public void onClick(View v) {
        // One listener handles the page buttons and the captcha image, dispatched by view id.
        switch (v.getId()) {
            case R.id.next:
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                // The phone is checked in both steps, because step two still sends the phone and
                // code from step one's fields.
                if (!StringUtils.isValidPhone(phone)) {
                    DialogUtils2.showMessageRes(getContext(), R.string.register_phone_format_error);
                    return;
                }
                if (step == 1) {
                    // The SMS code is verified through the login manager; only
                    // onCheckCaptchaSuccess moves the page to step two.
                    AppContext.getInstance().getLoginManager().checkCaptcha(phone, 1, code, ResetPwdPage.this);
                } else if (step == 2) {
                    String pwdNew = newPwdInput.getText().toString();
                    String pwdConfirm = confirmPwdInput.getText().toString();
                    // Equality is checked here rather than when enabling the button, so a mismatch
                    // shows a message and sends nothing.
                    if (pwdNew.equals(pwdConfirm)) {
                        AppContext.getInstance().getPassWdManager().resetPassword(phone, code, pwdNew, ResetPwdPage.this);
                    } else {
                        DialogUtils2.showMessageRes(getContext(), R.string.code_pwd_not_same_warn);
                    }
                }
                break;
            case R.id.captcha:
                loadCaptcha();
                break;
            case R.id.resend_button:
                String phoneNumberStr = phoneInput.getText().toString();
                // Empty and malformed numbers get separate messages before the captcha dialog is
                // offered.
                if (TextUtils.isEmpty(phoneNumberStr)) {
                    DialogUtils2.showMessageRes(getContext(), R.string.code_phone_number_not_null);
                    return;
                } else if (!StringUtils.isValidPhone(phoneNumberStr)) {
                    DialogUtils2.showMessageRes(getContext(), R.string.register_phone_format_error);
                    return;
                }
                showCaptchaDialog();
                break;
            case R.id.clear_phone_input_btn:
                phoneInput.setText(null);
                break;
            case R.id.clear_code_input_btn:
                codeInput.setText(null);
                break;
            case R.id.clear_new_pwd_input_btn:
                newPwdInput.setText(null);
                break;
            case R.id.clear_confirm_pwd_input_btn:
                confirmPwdInput.setText(null);
                break;
            case R.id.toggle_new_pwd_btn:
            case R.id.toggle_confirm_pwd_btn:
                // The tag set in bindListeners gives the field this toggle controls.
                ImageView toggleBtn = (ImageView) v;
                EditText passwordInput = (EditText) toggleBtn.getTag();
                // Masked text switches to plain text with the open-eye icon; anything else
                // switches back to masked.
                if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    toggleBtn.setImageResource(R.mipmap.icon_register_eye);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    toggleBtn.setImageResource(R.mipmap.icon_register_eyeclose);
                }
                // Puts the cursor back at the end of the text after the switch.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
        }
    }

    @Override
    public void onResult(boolean success, String tip) {
        if (success) {
            ToastUtils.show(getContext(), R.string.str_forget_password_sms_send_success);
        } else {
            showTip(tip);
        }
    }

    @Override
    public void onResetPasswordResult(boolean success, String tip) {
        if (success) {
            // On success, tip is read as JSON and its result string is shown; if parsing fails,
            // the raw tip is shown instead.
            try {
                JSONObject json = new JSONObject(tip);
                tip = json.getString("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Dialog successDialog = new Dialog(getContext(), R.style.Theme_light_Dialog_Fullscreen);
            // Not cancelable, so the login button is the only way out, and it also closes the
            // page.
            successDialog.setCancelable(false);
            successDialog.setContentView(R.layout.dialog_reset_pwd_success);
            successDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // This local shadows the tipText field.
            TextView tipText = successDialog.findViewById(R.id.success_tip);
            tipText.setText(tip);
            successDialog.findViewById(R.id.login_button).setOnClickListener(view -> {
                successDialog.cancel();
                finish();
            });
            successDialog.show();
        } else {
            showTip(tip);
        }
    }

    private void showCaptchaDialog() {
        // Built once and reused; later calls only reload the image and show the dialog if it is
        // hidden.
        if (captchaDialog == null) {
            captchaDialog = new Dialog(getContext(), R.style.Theme_light_Dialog_Fullscreen);
            captchaDialog.setContentView(R.layout.dialog_captcha);
            captchaDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initCaptchaDialog(captchaDialog);
        }
        // A new captcha image is requested on every open, built from the same deviceId that
        // checkCode sends.
        String url = UrlConfig.apiHost + "/api/antirobot-captcha?deviceid=" + deviceId;
        ImageLoader.getInstance().loadWithPolicy(url, captchaImage, this);
        if (!captchaDialog.isShowing()) {
            captchaDialog.show();
        }
    }

    @Override
    public void onCheckCodeResult(boolean success, String tip) {
        // A passed captcha closes the dialog and requests the SMS. Any countdown still posted is
        // removed before restarting at 60, so only one chain reposts itself.
        if (success) {
            dismissCaptchaDialog();
            String phone = phoneInput.getText().toString();
            AppContext.getInstance().getPassWdManager().sendVerifyCode(phone, this);
            handler.removeCallbacks(countdownRunnable);
            countdownSeconds = 60;
            post(countdownRunnable);
        } else {
            // A failed captcha clears the field, shows the reason and fetches a new image.
            captchaInput.setText(null);
            ToastUtils.show(getContext(), tip);
            loadCaptcha();
        }
    }

    /**
     * Each run lowers the count and reposts itself a second later. Starting at 60, the button
     * reads 59 at once, then 58 and so on down to 1. The next run finds 1, restores the button
     * label and sets the count back to 60.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 1) {
                countdownSeconds--;
                resendButton.setText(countdownSeconds + "(s)后重新获取");
                postDelayed(this, 1000);
            } else {
                resendButton.setText(R.string.str_forgetpassword_resetpassword_btn);
                countdownSeconds = 60;
            }
        }
    };

    /**
     * A failed captcha image load changes nothing, so a progress bar shown by loadCaptcha stays
     * visible.
     */
    @Override
    public void onError(@NonNull Throwable e) {

    }

    /**
     * Only afterTextChanged does work for the page's TextWatcher role.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onCheckCaptchaSuccess() {
        step = 2;
        updateStepView();
    }

    @Override
    public void onCheckCaptchaFailed(int code, String msg) {
        // The code stays on step one, and the message from the check is shown as a toast.
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onSuccess() {
        ViewUtils.setVisibilityIfChanged(progressBar, View.GONE);
    }

    @Override
    public void m0() {
        super.m0();
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(hideTipRunnable);
    }

    @Override
    public void w0() {
        super.w0();
        // A countdown that was interrupted while the page was hidden continues from its value.
        if (countdownSeconds < 60) {
            // Removing first keeps a single countdown chain if one is still posted.
            handler.removeCallbacks(countdownRunnable);
            post(countdownRunnable);
        }

        // An optional phone in the page argument Bundle prefills the field, with the cursor placed
        // at its end.
        Bundle bundle = (Bundle) getPageArgument();
        if (bundle != null) {
            String phone = bundle.getString("phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(phone);
                phoneInput.setSelection(phone.length());
            }
        }
    }
}
