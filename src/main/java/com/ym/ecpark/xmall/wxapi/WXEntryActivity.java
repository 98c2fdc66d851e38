package com.ym.ecpark.xmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ym.ecpark.logic.base.AppContext;

/**
 * The activity WeChat opens with its answer to a sign-in request (by the WeChat SDK's convention
 * it is {package}.wxapi.WXEntryActivity). It hands the answer to
 * LoginManager.handleWechatAuthResult, which reads errCode, type and code from the extras, under
 * the request's transaction, and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleResult(intent);
    }

    private void handleResult(Intent intent) {
        String transaction = intent != null ? intent.getStringExtra("transaction") : null;
        AppContext.getInstance().getLoginManager().handleWechatAuthResult(transaction, intent);
        finish();
    }
}
