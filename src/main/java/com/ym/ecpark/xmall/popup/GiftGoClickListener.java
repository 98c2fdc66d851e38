/*
 * Go button of the gift image layout: it opens the jump page of the GiftInfo held by the image
 * listener, reports a detail click, and only then dismisses the shared dialog.
 */
package com.ym.ecpark.xmall.popup;

import android.view.View;

import com.ym.ecpark.common.dialog.LevelDialogManager;

class GiftGoClickListener implements View.OnClickListener {

    final GiftImageClickListener imageListener;

    GiftGoClickListener(GiftImageClickListener imageListener) {
        this.imageListener = imageListener;
    }


    @Override
    public void onClick(View view) {
        imageListener.popupListener.popup.openGiftPage(imageListener.info);
        imageListener.popupListener.popup.reportClick(true, false);
        LevelDialogManager.getInstance().dismiss(imageListener.popupListener.popup.dialog);
    }
}
