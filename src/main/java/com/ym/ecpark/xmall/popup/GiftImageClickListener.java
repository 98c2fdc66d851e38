/*
 * Handles the cancel image of the gift dialog. It marks the new-people gift read and then switches
 * the same dialog to an image layout instead of closing it. With an empty image URL, or when no
 * load task can be made, the dialog is dismissed instead. In the image layout it loads the picture
 * into the gift view from cache or network. It then binds go and close buttons whose listeners
 * reach back through this object's popup listener and info.
 */
package com.ym.ecpark.xmall.popup;

import android.view.View;
import android.widget.ImageView;

import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.logic.xmall.bean.GiftInfo;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.io.IoUtils;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

class GiftImageClickListener implements View.OnClickListener {

    final GiftPopup.GiftPopupListener popupListener;
    final GiftInfo info;

    GiftImageClickListener(GiftPopup.GiftPopupListener popupListener, GiftInfo info) {
        this.popupListener = popupListener;
        this.info = info;
    }


    @Override
    public void onClick(View view) {

        AppContext.getInstance().getGatewayRequest().markNewPeopleGiftRead();

        String imgUrl = info.getImg_url();

        if (StringUtils.isEmpty(imgUrl)) {
            // 没有图片时直接关闭弹窗
            LevelDialogManager.getInstance().dismiss(popupListener.popup.dialog);
            // Counted as a close click, like the close button of the image layout.
            popupListener.popup.reportClick(false, true);
            return;
        }
        // Must run before the lookups below, which look for views of the image layout in the same
        // dialog.
        popupListener.popup.dialog.setLayout(R.layout.dialog_gift_image);

        // 加载图片
        IoUtils task = IoUtils.fromUrl(imgUrl);
        // A null task dismisses without any click report, unlike the empty-URL case.
        if (task == null) {
            LevelDialogManager.getInstance().dismiss(popupListener.popup.dialog);
            return;
        }
        task.imageView = (ImageView) popupListener.popup.dialog.findViewById(R.id.image_gift);
        task.loadPolicy = HoverLoadPolicy.CACHE_OR_NET; // 优先使用本地图片
        Hover.getInstance().submitTask(task);

        popupListener.popup.dialog.findViewById(R.id.btn_go).setOnClickListener(new GiftGoClickListener(this));
        popupListener.popup.dialog.findViewById(R.id.image_close).setOnClickListener(new GiftCloseClickListener(this));
    }
}
