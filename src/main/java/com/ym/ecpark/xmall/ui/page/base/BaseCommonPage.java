/*
 * Base page that removes itself from the page logic manager in m0 after the super call. It gives
 * subclasses one lazily created loading dialog and a toast helper, all bound to the page's
 * activity.
 */
package com.ym.ecpark.xmall.ui.page.base;

import android.app.Dialog;

import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.xmall.R;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;

public class BaseCommonPage extends BasePage {
    /**
     * Built once, with the text of the first show call, and reused by every later show call.
     */
    protected Dialog progressDialog;

    public BaseCommonPage(PageActivity activity, int type) {
        super(activity, type);
    }

    @Override
    public void m0() {
        super.m0();
        AppContext.getInstance().getPageLogicManager().removePage(this);
    }

    protected void hideLoading() {
        // Before any show call no dialog exists, so hiding does nothing.
        if (progressDialog != null) {
            DialogUtils2.dismissSafely(progressDialog);
        }
    }

    protected void showLoading() {
        showLoadingRes(R.string.dialog_loading);
    }

    protected void showLoadingRes(int messageRes) {
        showLoadingText(getString(messageRes));
    }

    protected void showLoadingText(String messageText) {
        if (progressDialog == null) {
            progressDialog = DialogUtils2.createMessageDialog(activity, messageText);
        }
        DialogUtils2.showSafely(progressDialog);
    }

    protected void showToast(String messageText) {
        DialogUtils2.showMessage(activity, messageText);
    }

}
