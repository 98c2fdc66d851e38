/*
 * Starts a share for a ShareData. Poster and moments types go to page 1019 with the data passed as
 * a serializable argument. Other types get a bottom share panel whose WeChat button shares the
 * share URL as a webpage card, using the app icon as thumbnail. shareType keeps the type of the
 * last accepted request so getShareType can report it later.
 */
package com.ym.ecpark.logic.share.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.xmall.R;

import app.context.AppContextHolder;
import app.net.ApiLogic;
import com.ym.ecpark.logic.base.AppContext;

public class ShareManager extends ApiLogic {

    /**
     * Stays -1 until the first share call whose activity and data are both non-null.
     */
    private int shareType = -1;

    public int getShareType() {
        return shareType;
    }

    public void share(Activity activity, ShareData data) {
        // Null arguments return before shareType is updated.
        if (activity == null || data == null) return;

        shareType = data.getShareType();

        // 类型 1 和 2 交给页面 1019 处理
        if (data.getShareType() == ShareData.SHARE_TYPE_POSTER
                || data.getShareType() == ShareData.SHARE_TYPE_MOMENTS) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("share_data", data);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1019, bundle);
            return;
        }
        // The panel is as wide as the screen and pinned to the bottom-left, with its height
        // wrapping the content.
        final Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.sharepanel);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        w.setAttributes(lp);

        dialog.findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is dismissed first, so it closes even when WeChat is missing and only
                // the toast follows.
                dialog.dismiss();

                if (!WeChatSdk.getInstance().isInstalled()) {
                    ToastUtils.show(activity, R.string.err_wx_not_install);
                    return;
                }

                WeChatSdk.getInstance().shareWebpage(data.getTitle(), data.getDescribe(), data.getShareUrl(), loadAppIcon());

                AppContext.getInstance().getStatManager().trackEvent("btn_share_wechat");
            }
        });

        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Returns null when the context holder has no application context. Otherwise it casts the icon
     * drawable to BitmapDrawable, so icon_share_fanli must resolve to a bitmap resource or the
     * cast throws ClassCastException.
     */
    private Bitmap loadAppIcon() {
        if (null == AppContextHolder.getAppContext()) {
            return null;
        }
        Resources resources = AppContextHolder.getAppContext().getResources();
        Drawable drawable = resources.getDrawable(R.drawable.icon_share_fanli);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;// 转换
        return bitmapDrawable.getBitmap();
    }
}
