/*
 * Checks the crypt debug page round trip. After page 9999 opens and its crypt button is tapped,
 * each sample text is typed and encrypted, checked to differ from the input, then fed back and
 * decrypted to the original. The two samples cover a plain digit string and a mix of Chinese,
 * ASCII and punctuation. Afterwards, empty input on encrypt and a non-cipher string on decrypt
 * must each produce the matching toast.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestCryptPageTest {

    /** Two texts encrypted and decrypted back through the page; empty input and a non-cipher text are refused. */
    @Test
    public void encryptsAndDecryptsTypedText() throws Exception {
        AppRun run = new AppRun();
        try {
            run.launchToMain();
            AppContext.getInstance().getPageLogicManager().openPage(9999);
            run.idle(300);
            run.currentPage().c0().findViewById(R.id.debug_crypt_button).performClick();
            run.idle(300);
            View page = run.currentPage().c0();
            TextView input = page.findViewById(R.id.crypt_input_text);
            TextView result = page.findViewById(R.id.crypt_result_text);

            for (String text : new String[]{"13800000001", "收货地址：北京市海淀区 No.8"}) {
                input.setText(text);
                page.findViewById(R.id.crypt_encrypt_button).performClick();
                // The sealed text becomes the next input, so decryption is tested on the page's
                // own output.
                String sealed = result.getText().toString();
                assertNotEquals(text, sealed);
                input.setText(sealed);
                page.findViewById(R.id.crypt_decrypt_button).performClick();
                assertEquals(text, result.getText().toString());
            }

            input.setText("");
            page.findViewById(R.id.crypt_encrypt_button).performClick();
            // The latest toast is read straight after the click with no idle, so the page must
            // show it synchronously.
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            input.setText("not a cipher text");
            page.findViewById(R.id.crypt_decrypt_button).performClick();
            assertEquals("转换失败", ShadowToast.getTextOfLatestToast());
        } finally {
            run.stop();
        }
    }
}
