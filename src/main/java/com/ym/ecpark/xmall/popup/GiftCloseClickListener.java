/*
 * Close button of the gift image layout: it dismisses the shared gift dialog and reports a close
 * click, reaching both through the image listener's popup listener and its outer GiftPopup.
 */
package com.ym.ecpark.xmall.popup;

import android.view.View;

import com.ym.ecpark.common.dialog.LevelDialogManager;

class GiftCloseClickListener implements View.OnClickListener {

    final GiftImageClickListener imageListener;

    GiftCloseClickListener(GiftImageClickListener imageListener) {
        this.imageListener = imageListener;
    }


    @Override
    public void onClick(View view) {
        LevelDialogManager.getInstance().dismiss(imageListener.popupListener.popup.dialog);
        imageListener.popupListener.popup.reportClick(false, true);
    }
}
