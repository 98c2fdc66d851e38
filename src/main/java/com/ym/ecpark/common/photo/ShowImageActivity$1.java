/*
 * Click handler that saves the image on the pager's current page into the PhotoPaths.getCameraDir
 * directory, named with the current millisecond time plus .jpg, then shows a toast built from the
 * toast_tile layout. It reads the page's PhotoView from the adapter's views list, so that list
 * must be indexed like the pager's items. On success it hides the save button and passes the
 * directory and file name to ShowImageActivity.saveImage. If the image is not loaded or the write
 * fails, the toast gets the fail icon and title instead.
 */
package com.ym.ecpark.common.photo;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.PhotoPaths;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.xmall.R;

@NBSInstrumented
class ShowImageActivity$1 implements View.OnClickListener {
    final /* synthetic */ ShowImageActivity this$0;
    final /* synthetic */ ViewPager val$pager;
    final /* synthetic */ Button val$saveButton;

    ShowImageActivity$1(ShowImageActivity showImageActivity, ViewPager viewPager, Button button) {
        this.this$0 = showImageActivity;
        this.val$pager = viewPager;
        this.val$saveButton = button;
    }

    @Override
    public void onClick(View v) {
        // Both return paths call onClickEventExit to close this trace.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int currentIndex = this.val$pager.getCurrentItem();
        PhotoView currentImage = (PhotoView) ((ShowImageActivity.PhotoPagerAdapter) this.val$pager.getAdapter()).views.get(currentIndex);
        View inflate = View.inflate(currentImage.getContext(), R.layout.toast_tile, null);
        // An image that has not finished loading skips saving and falls through to the failure
        // toast.
        if (currentImage.isLoadSuccess()) {
            long tm = System.currentTimeMillis();
            String dirPath = PhotoPaths.getCameraDir();
            String filePath = tm + ".jpg";
            if (BitmapUtils.saveToFile(currentImage, dirPath, filePath)) {
                this.val$saveButton.setVisibility(View.GONE);
                ToastUtils.show(v.getContext(), inflate);
                ShowImageActivity.saveImage(v.getContext(), dirPath, filePath);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        ((ImageView) inflate.findViewById(R.id.ivToastIcon)).setImageResource(R.mipmap.icon_toast_fail);
        ((TextView) inflate.findViewById(R.id.tvToastTitle)).setText(R.string.toast_title_fail);
        ToastUtils.show(v.getContext(), inflate);
        NBSEventTraceEngine.onClickEventExit();
    }
}
