/*
 * Lets the user sign in with an SMS code or a password, or set a new password, reusing the same
 * two text fields for all three loginMode values. switchLoginMode rewires hints, length filters,
 * key listeners and visible controls. It also swaps the second field's text between savedCode and
 * savedPassword, so each mode gets back what was typed in it. afterTextChanged re-checks field
 * lengths on every edit to enable the submit and request-code buttons. onClick dispatches taps and
 * hands the actual code request, login and password submission to LoginPresenter, which is built
 * with this page.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import com.ym.ecpark.logic.base.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(
        value = R.layout.page_login,
        parent = R.id.layout_container
)
public class LoginPage extends BaseYmPage implements View.OnClickListener, TextWatcher {

    @InjectView(R.id.id_phone_et)
    protected EditText phoneInput;
    @InjectView(R.id.id_second_et)
    protected EditText secondInput;
    @InjectView(R.id.id_login_btn)
    protected TextView loginButton;
    @InjectView(R.id.id_action_btn)
    private TextView actionButton;
    @InjectView(R.id.id_phone_clear)
    private View clearPhoneButton;
    @InjectView(R.id.id_pwd_clear)
    private View clearSecondButton;
    @InjectView(R.id.id_forget_pwd_txt)
    private TextView forgotPasswordText;
    @InjectView(R.id.id_switch_view)
    private View switchView;
    @InjectView(R.id.id_tip_txt)
    private TextView tipText;
    @InjectView(R.id.id_clear_all_view)
    private View clearAllView;
    @InjectView(R.id.id_agreement_view)
    private View agreementView;
    @InjectView(R.id.id_register_view)
    private View registerView;
    @InjectView(R.id.id_title_txt)
    private TextView titleText;
    @InjectView(R.id.id_switch_tip_txt)
    private TextView switchTipText;
    @InjectView(R.id.id_mode_switch_icon)
    private ImageView modeSwitchIcon;
    @InjectView(R.id.id_password_eye)
    private ImageView passwordEyeIcon;
    @InjectView(R.id.id_password_switch)
    private ImageView passwordToggleSmall;
    @InjectView(R.id.id_wechat_layout)
    private View wechatLoginView;
    @InjectView(R.id.id_login_root)
    private View rootView;
    @InjectView(R.id.id_hint_layout)
    LinearLayout hintLayout;

    @InjectView(R.id.id_bottom_layout)
    LinearLayout bottomLayout;
    /**
     * 1 is SMS code login, 2 is password login and 3 is setting a new password. The page starts in
     * 1, so switchLoginMode(1) returns early until another mode has been chosen.
     */
    private int loginMode = 1;
    /**
     * Text kept across mode changes. savedCode and savedPassword hold the second field's content
     * for modes 1 and 2; savedPhone is put back into the first field when clearAllView returns to
     * mode 1.
     */
    protected String savedPhone = null;
    protected String savedCode = null;
    protected String savedPassword = null;
    /**
     * Created on the first forgot-password tap and reused, so later taps overwrite the same keys.
     */
    private Bundle pageArgs = null;

    private LoginPresenter presenter = new LoginPresenter(this);

    public LoginPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Matches the whole string against the input_set_password_regex resource. Only mode 3 calls
     * it, on the first field, which holds the new password in that mode.
     */
    private boolean isPhoneValid(String phone) {
        Pattern phonePattern = Pattern.compile(getString(R.string.input_set_password_regex));

        Matcher matcher = phonePattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for edits in either field, so both lengths are read from the views rather than from
        // editable.
        int phoneLen = phoneInput.getText().toString().length();
        int pwdLen = secondInput.getText().toString().length();

        // 设置提交按钮是否可用
        if (loginMode == 3) {
            // Mode 3 needs at least 8 characters in both fields. The hint stays visible while the
            // first field has fewer than 8 characters or fails the regex; for example, 7
            // characters keep it visible whatever they are.
            actionButton.setEnabled(phoneLen > 7 && pwdLen > 7);
            if (phoneLen < 8 || !isPhoneValid(phoneInput.getText().toString())) {
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                hintLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Modes 1 and 2 need exactly 11 characters in the phone field and at least 6 in the
            // second. For example, an 11-digit number with a 6-digit code enables the button,
            // while 10 digits do not.
            actionButton.setEnabled(phoneLen == 11 && pwdLen > 5);
        }
        // 保持光标在最后
        secondInput.setSelection(pwdLen);
        // The request-code button follows the phone length alone, in every mode.
        loginButton.setEnabled(phoneLen == 11);

        // Only the changed field's clear button is updated; the other keeps its state.
        if (editable == phoneInput.getEditableText()) {
            ViewUtils.setVisibilityIfChanged(clearPhoneButton, phoneLen > 0 ? View.VISIBLE : View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(clearSecondButton, pwdLen > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCover() {
        Log.i("LoginPage","onCover: 1234");
        super.onCover();
    }

    @Override
    protected void applyImmersiveBar() {
        ImmersionBar iBar = ImmersionBar.with(getContext());
        // Offsets rootView by the status bar height so content does not sit under the bar.
        iBar.titleBar(rootView);
        iBar.statusBarDarkFont(true);
        iBar.init();
    }

    @Override
    public void onCovered() {
        Log.i("LoginPage","onCovered: 1234");
        super.onCovered();
    }

    @Override
    protected void setupViews() {
        this.titleHelper.hideBar();

        switchTipText.setOnClickListener(this);
        registerView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        this.findView(R.id.id_quick_login_btn).setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearSecondButton.setOnClickListener(this);
        this.forgotPasswordText.setOnClickListener(this);
        clearAllView.setOnClickListener(this);
        this.findView(R.id.id_agreement_txt).setOnClickListener(this);
        this.findView(R.id.id_privacy_policy).setOnClickListener(this);
        passwordToggleSmall.setOnClickListener(this);
        passwordEyeIcon.setOnClickListener(this);
        modeSwitchIcon.setOnClickListener(this);

        this.secondInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);

        // 显示/隐藏清空按钮
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setVisibilityIfChanged(clearPhoneButton, (hasFocus && phoneInput.length() > 0) ? View.VISIBLE : View.GONE);
        });
        secondInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setVisibilityIfChanged(clearSecondButton, (hasFocus && secondInput.length() > 0) ? View.VISIBLE : View.GONE);
        });

        // Returning true consumes the touch, so taps on the background only hide the keyboard.
        rootView.setOnTouchListener((view, event) -> {
            hideSoftInput(view);
            return true;
        });

        // Prefills the stored mobile number and puts the cursor after it.
        String lastPhone = AppContext.getInstance().getUserManager().getMobile();
        phoneInput.setText(lastPhone);
        phoneInput.setSelection(lastPhone.length());

        // WeChat login is offered only when WeChat is installed.
        ViewUtils.setVisibilityIfChanged(wechatLoginView, WeChatSdk.getInstance().isInstalled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The tag stores the value the next eye tap should pass: showing the password sets it to false
     * and hiding sets it to true, so onClick hands it straight back. Modes 2 and 3 call this with
     * false as they make the eye visible, which sets the tag.
     */
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            secondInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            passwordEyeIcon.setImageResource(R.mipmap.icon_show_password);
            passwordEyeIcon.setTag(false);
        } else {
            secondInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

            passwordEyeIcon.setImageResource(R.mipmap.icon_hide_password);
            passwordEyeIcon.setTag(true);
        }
    }

    protected void switchLoginMode(int mode) {
        // Re-selecting the current mode does nothing, so savedCode and savedPassword are not
        // overwritten with the field's own text.
        if (loginMode == mode) {
            return;
        }

        loginMode = mode;
        if (mode == 1) {
            // 短信登录
            modeSwitchIcon.setBackgroundResource(R.mipmap.ic_look_login);

            titleText.setText(R.string.password_login);
            actionButton.setText(R.string.login_or_register);
            tipText.setText(R.string.login_representative_agreed);
            secondInput.setHint(R.string.input_verification_code);
            phoneInput.setHint(R.string.input_mobile);
            // Saves what the second field held before loading the saved code; on first entry
            // savedCode is null, which empties the field.
            savedPassword = secondInput.getText().toString();
            secondInput.setText(savedCode);
            // Codes are limited to 6 numeric characters, which is exactly the minimum that
            // afterTextChanged requires in this mode.
            secondInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

            switchTipText.setText(R.string.phone_register_or_login);
            ViewUtils.setVisibilityIfChanged(clearPhoneButton, View.GONE);
            ViewUtils.setVisibilityIfChanged(clearSecondButton, View.GONE);

            ViewUtils.setVisibilityIfChanged(loginButton, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(forgotPasswordText, View.INVISIBLE);
            ViewUtils.setVisibilityIfChanged(switchView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(agreementView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(registerView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(clearAllView, View.GONE);
            ViewUtils.setVisibilityIfChanged(passwordToggleSmall, View.GONE);
            ViewUtils.setVisibilityIfChanged(passwordEyeIcon, View.GONE);
            ViewUtils.setVisibilityIfChanged(bottomLayout, View.GONE);
            ViewUtils.setVisibilityIfChanged(hintLayout, View.INVISIBLE);
            // Caps the phone field at 11 characters, the exact length afterTextChanged requires.
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (mode == 2) {
            // 密码登录
            modeSwitchIcon.setBackgroundResource(R.mipmap.ic_sms_login);
            titleText.setText(R.string.sms_code_login);

            actionButton.setText(R.string.login);
            phoneInput.setHint(R.string.input_mobile);
            secondInput.setHint(R.string.input_pwd);

            // Mirrors mode 1: the code typed so far is saved and any earlier password text is
            // restored.
            savedCode = secondInput.getText().toString();
            secondInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            secondInput.setText(savedPassword);
            tipText.setText(R.string.login_representative_agreed);
            switchTipText.setText(R.string.phone_login);

            Object pwdVisible = passwordEyeIcon.getTag();

            if (pwdVisible != null) {
                boolean visibility = (Boolean) pwdVisible;
            }

            ViewUtils.setVisibilityIfChanged(loginButton, View.GONE);
            ViewUtils.setVisibilityIfChanged(clearAllView, View.GONE);
            ViewUtils.setVisibilityIfChanged(agreementView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(registerView, View.VISIBLE);

            ViewUtils.setVisibilityIfChanged(forgotPasswordText, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(switchView, View.INVISIBLE);
            ViewUtils.setVisibilityIfChanged(passwordToggleSmall, View.GONE);
            ViewUtils.setVisibilityIfChanged(passwordEyeIcon, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(bottomLayout, View.GONE);
            ViewUtils.setVisibilityIfChanged(hintLayout, View.INVISIBLE);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            // Both fields accept only the characters listed in the input_set_password_type
            // resource; setKeyListener also replaces the numeric and phone input types set in mode
            // 1.
            secondInput.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.input_set_password_type)));
            phoneInput.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.input_set_password_type)));
            setPasswordVisible(false);
        } else {
            // 忘记密码
            actionButton.setText(R.string.confirm);
            switchTipText.setText(R.string.set_pwd);
            phoneInput.setHint(R.string.input_new_pwd);
            secondInput.setHint(R.string.input_new_pwd_1);
            tipText.setText(R.string.register_representative_agreed);
            // Both fields are emptied; the first field is reused for the new password and both are
            // capped at 20 characters.
            phoneInput.setText(null);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            secondInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            secondInput.setText(null);

            ViewUtils.setVisibilityIfChanged(clearAllView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(registerView, View.GONE);
            ViewUtils.setVisibilityIfChanged(loginButton, View.GONE);
            ViewUtils.setVisibilityIfChanged(agreementView, View.INVISIBLE);
            ViewUtils.setVisibilityIfChanged(switchView, View.INVISIBLE);
            ViewUtils.setVisibilityIfChanged(passwordToggleSmall, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(passwordEyeIcon, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(bottomLayout, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(hintLayout, View.VISIBLE);
            phoneInput.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.input_set_password_type)));
            secondInput.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.input_set_password_type)));
            setPasswordVisible(false);
        }

        // setInputType and setKeyListener can change a field's typeface, so bold is set again
        // after them.
        phoneInput.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
        secondInput.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
        // Clearing focus hides both clear buttons through their focus listeners.
        secondInput.clearFocus();
        phoneInput.clearFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_quick_login_btn:
                this.presenter.startQuickLogin();

                break;
            case R.id.id_phone_clear:
                phoneInput.setText(null);
                savedPassword = null;
                break;
            case R.id.id_pwd_clear:
                secondInput.setText(null);
                break;
            case R.id.id_agreement_txt:
                showAgreementDialog(UrlConfig.regAgreementUrl);
                break;
            case R.id.id_privacy_policy:
                showAgreementDialog(UrlConfig.privacyPolicyUrl);
                break;
            case R.id.id_action_btn:
                // Clears the stored token before any submit, so each request below starts without
                // the previous session token.
                AppContext.getInstance().getUserManager().setToken(null);
                if (loginMode == 1) {
                    this.presenter.register();
                } else if (loginMode == 2) {
                    this.presenter.loginWithPassword();
                } else if (loginMode == 3) {
                    this.presenter.submitNewPassword();
                }

                break;
            case R.id.id_clear_all_view:
                // savedPhone goes back into the first field before the switch, and mode 1 keeps
                // that field's text, so the number survives.
                phoneInput.setText(savedPhone);
                switchLoginMode(1);
                break;
            case R.id.id_switch_tip_txt:
                AppContext.getInstance().getPageLogicManager().openPage(9999);
                break;
            case R.id.id_register_view:
                this.finish();
                break;
            case R.id.id_forget_pwd_txt:
                if (pageArgs == null) {
                    pageArgs = new Bundle();
                }

                // The first field's text is sent under both account and phone, with show_dialog
                // set to true; the next page is opened before this one finishes.
                pageArgs.putString("account", phoneInput.getText().toString());
                pageArgs.putString("pwd", secondInput.getText().toString());
                pageArgs.putString("phone", phoneInput.getText().toString());
                pageArgs.putBoolean("show_dialog", true);

                AppContext.getInstance().getPageLogicManager().openPageWithArgs(1016, pageArgs);
                // 结束当前登录页面

                this.finish();
                break;
            case R.id.id_login_btn:
                this.presenter.requestCode();
                break;
            case R.id.id_mode_switch_icon:
                // Toggles between modes 1 and 2; from any other mode it goes to 1. The tracked
                // event name is chosen from the new mode.
                switchLoginMode(loginMode == 1 ? 2 : 1);

                String category = loginMode == 1 ? "login_switch_sms" : "login_switch_mobile";
                AppContext.getInstance().getStatManager().trackEvent(category);

                break;
            case R.id.id_password_eye:
                // The tag holds the state to switch to, as set by setPasswordVisible.
                setPasswordVisible((Boolean) passwordEyeIcon.getTag());
                secondInput.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
                break;
            case R.id.id_password_switch:
                // The visible-password variation is set without a class, the hidden password with
                // the text class. Any other input type falls through to visible.
                if (phoneInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    phoneInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggleSmall.setImageResource(R.mipmap.icon_hide_password);
                } else {
                    phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggleSmall.setImageResource(R.mipmap.icon_show_password);
                }

                // setInputType gives password fields a monospace face, so bold default is applied
                // again.
                phoneInput.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
                break;
        }
    }

    protected void showAgreementDialog(String url) {
        // A new dialog is built per call; its close and confirm buttons both only dismiss it.
        Dialog dialog = new Dialog(getContext(), R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_agreement);
        TextView dialogTitle = dialog.findViewById(R.id.id_dialog_title);

        dialog.findViewById(R.id.id_close_view).setOnClickListener(view1 -> DialogUtils2.dismissSafely(dialog));
        dialogTitle.setText("请认真阅读以下协议");

        CustomX5WebView webView = dialog.findViewById(R.id.id_web_view);
        webView.loadUrl(url);

        dialog.findViewById(R.id.id_dialog_confirm_btn).setOnClickListener(view1 -> DialogUtils2.dismissSafely(dialog));
        DialogUtils2.showSafely(dialog);
    }

    @Override
    public void w0() {
        Log.i("LoginPage","onShown: 1234");
        super.w0();
    }

    /**
     * Required by TextWatcher; all checks run in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
