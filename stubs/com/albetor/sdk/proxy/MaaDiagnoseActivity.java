/*
 * Stand-in for com.albetor.sdk.proxy.MaaDiagnoseActivity of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The SDK's network diagnosis screen; the diagnosis engine is not part of this build, so the screen has nothing to show and closes.
 */
package com.albetor.sdk.proxy;

import android.app.Activity;
import android.os.Bundle;

public class MaaDiagnoseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
