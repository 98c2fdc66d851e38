/*
 * Test screen that runs the typed text through the string cipher. The encrypt button encrypts, and
 * any other clicked view decrypts; the result then replaces the result text. Empty input and a
 * failed conversion each show a toast and return early, so the previous result stays on screen.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.common.codec.DefaultStringCipher;
import com.ym.ecpark.common.codec.StringCipher;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * Debug page (9996) for the app's string cipher, the one PrefsHelper stores strings with: the
 * typed text encrypted or decrypted.
 */
@InsertPageLayout(parent = R.id.base_content_layout, value = R.layout.test_crypt_page_content)
public class TestCryptPage extends BaseYmPage implements View.OnClickListener {
    @InjectView(R.id.crypt_input_text)
    private EditText inputText;
    @InjectView(R.id.crypt_encrypt_button)
    private Button encryptButton;
    @InjectView(R.id.crypt_decrypt_button)
    private Button decryptButton;
    @InjectView(R.id.crypt_result_text)
    private TextView resultText;

    /**
     * One cipher instance serves both buttons for the life of the page.
     */
    private final StringCipher cipher = new DefaultStringCipher();

    public TestCryptPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        encryptButton.setOnClickListener(this);
        // Only these two buttons get this listener, so the decrypt branch of onClick is reached
        // only by the decrypt button.
        decryptButton.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("加解密测试");
    }

    @Override
    public void onClick(View view) {
        String text = inputText.getText().toString();
        // Only an empty field is rejected; text of spaces alone still goes to the cipher.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(activity, "内容不能为空");
            return;
        }
        // A text that is not a cipher text decrypts to null.
        String result = view.getId() == R.id.crypt_encrypt_button ? cipher.encrypt(text) : cipher.decrypt(text);
        // When conversion fails, the result view is not cleared, so an older result can stay
        // visible.
        if (result == null) {
            ToastUtils.show(activity, "转换失败");
            return;
        }
        resultText.setText(result);
    }
}
