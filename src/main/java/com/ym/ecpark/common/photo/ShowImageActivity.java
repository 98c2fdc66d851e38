/*
 * Full-screen image viewer: callers fill the static bitmaps or imageUrls lists (startWithUrls
 * appends URLs and then launches), and onCreate turns each entry into a zoomable PhotoView page in
 * a ViewPager, with bitmaps taking priority over URLs. A placeholder image shows a pending bitmap,
 * URL or drawable while pages load, and a spinner runs until a page is ready. Tapping a photo
 * closes the screen, and the save button writes the current page to the camera photo directory and
 * registers it with MediaStore.
 */
package com.ym.ecpark.common.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.PhotoPathUtils;
import com.ym.ecpark.common.utils.StatusBarUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.HoverLoadPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends AppCompatActivity {

    public static List<Bitmap> bitmaps = new ArrayList<>();
    public static List<String> imageUrls = new ArrayList<>();

    private static Bitmap pendingBitmap;
    private static String pendingUrl;
    private static Drawable pendingDrawable;

    /**
     * One listener is shared by every page, so a tap on any photo acts like the back button and
     * closes the viewer with a fade.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            onBackPressed();
        }
    };

    private PhotoView createPhotoView() {
        PhotoView pv = new PhotoView(this);
        pv.setBackgroundColor(Color.BLACK);
        pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pv.setOnPhotoTapListener(photoTapListener);
        return pv;
    }

    /**
     * Selects the drawable as the placeholder and clears the other two pending sources, since
     * onCreate checks the bitmap and the URL first.
     */
    public static void setPendingDrawable(Drawable pendingDrawable) {
        ShowImageActivity.pendingDrawable = pendingDrawable;
        pendingBitmap = null;
        pendingUrl = null;
    }

    private static void launch(Context c) {
        c.startActivity(new Intent(c, ShowImageActivity.class));
    }

    public static void startWithUrls(Context context, String... urlVarArgs) {
        // URLs are appended to any already queued, so two calls before the screen is created put
        // both sets into the first viewer.
        for (String url : urlVarArgs) {
            imageUrls.add(url);
        }
        launch(context);
    }

    public static void saveImage(Context context, String filePath, String fileName) {
        try {
            // A failed MediaStore insert is only logged; the media-scan broadcast for the same
            // file is sent either way.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(filePath, fileName).getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath, fileName));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        // 0 means no enter animation for the screen returned to; the viewer itself fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_show_image);
        final ImageView progressBar = findViewById(R.id.img_progress);
        AnimationUtils.startRotateAnimation(progressBar, 2000L);

        final ImageView imageView = findViewById(R.id.img_content);
        final ViewPager viewPager = findViewById(R.id.view_pager);
        final Button saveButton = findViewById(R.id.save_pic);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is taken from the adapter's list at the pager's current index, which
                // matches the order in which onCreate built the pages.
                PhotoView currentView = (PhotoView) ((PhotoPagerAdapter) viewPager.getAdapter()).views.get(viewPager.getCurrentItem());
                View toastView = View.inflate(currentView.getContext(), R.layout.toast_save_pic_result, null);
                // Saving is tried only for a page marked loaded; the file name is the current time
                // in milliseconds plus .jpg, e.g. 1234567890123.jpg.
                if (currentView.isLoadSuccess()) {
                    long fileName = System.currentTimeMillis();
                    String filePath = PhotoPathUtils.getCameraPhotoDir();
                    String fileFullName = fileName + ".jpg";
                    // If the write fails, or the page was not loaded, control falls through to the
                    // failure toast, whose logo and text are replaced.
                    if (BitmapUtils.saveImageViewBitmap(currentView, filePath, fileFullName)) {
                        // On success the inflated toast layout is shown unchanged and the save
                        // button is hidden until another page load shows it again.
                        saveButton.setVisibility(View.GONE);
                        ToastUtils.show(view.getContext(), toastView);
                        saveImage(view.getContext(), filePath, fileFullName);
                        return;
                    }
                }
                ((ImageView) toastView.findViewById(R.id.img_logo)).setImageResource(R.drawable.mine_personal_photo_save_failure);
                ((TextView) toastView.findViewById(R.id.txt_save_result)).setText(R.string.photo_save_failure);
                ToastUtils.show(view.getContext(), toastView);
            }
        });
        // Placeholder precedence is bitmap, then URL, then drawable; the placeholder stays visible
        // until a page is ready.
        if (null != pendingBitmap) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(pendingBitmap);
        } else if (null != pendingUrl) {
            imageView.setVisibility(View.VISIBLE);
            com.yyz.hover.i.b request = com.yyz.hover.i.b.a(pendingUrl);
            if (null != request) {
                request.d = imageView;
                com.yyz.hover.a.f().j(request);
            }
        } else if (null != pendingDrawable) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(pendingDrawable);
        }

        List<View> views = null;
        // If any bitmaps are queued, queued URLs are ignored. Bitmap pages are ready at once, so
        // the placeholder and spinner are hidden immediately.
        if (bitmaps.size() > 0) {
            views = new ArrayList<>(bitmaps.size());
            for (Bitmap bitmap : bitmaps) {
                PhotoView pv = createPhotoView();
                pv.setImageBitmap(bitmap);
                views.add(pv);
            }
            imageView.setVisibility(View.GONE);
            AnimationUtils.hideView(progressBar);
        } else if (imageUrls.size() > 0) {
            views = new ArrayList<>(imageUrls.size());
            for (String url : imageUrls) {
                final PhotoView pv = createPhotoView();
                views.add(pv);
                if (!url.startsWith("http") && !url.startsWith("file://")) {
                    url = "file://" + url;
                }
                com.yyz.hover.i.b request = com.yyz.hover.i.b.a(url);
                if (null != request) {
                    request.d = pv;
                    request.c = HoverLoadPolicy.ONLY_NET;
                    // This lambda marks the page loaded when its last argument is non-null, then
                    // either shows the save button and hides the placeholder or shows a failure
                    // toast. The spinner is hidden in both cases, so the first page to finish
                    // stops it.
                    request.b = (imgUrl, view, imgReq, loadImg) -> {
                        pv.setLoadSuccess(loadImg != null);
                        if (pv.isLoadSuccess()) {
                            saveButton.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "加载图片失败!", Toast.LENGTH_SHORT).show();
                        }
                        AnimationUtils.hideView(progressBar);
                    };
                    com.yyz.hover.a.f().j(request);
                }
            }
        }
        // With neither bitmaps nor URLs queued, views stays null and the adapter reports zero
        // pages.
        viewPager.setAdapter(new PhotoPagerAdapter(views));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static inputs so the next launch does not show this session's images.
        bitmaps.clear();
        imageUrls.clear();
        pendingBitmap = null;
        pendingUrl = null;
        pendingDrawable = null;
    }

    class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Cached size of views, refreshed by setViews and notifyDataSetChanged; getCount returns
         * it, so a change to the list is seen only after one of those calls.
         */
        private int count;
        List<View> views;

        public PhotoPagerAdapter(List<View> views) {
            setViews(views);
        }

        public void setViews(List<View> views) {
            this.views = views;
            this.count = views == null ? 0 : views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % count));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Any exception from addView is swallowed, and the view is still returned as the page
            // object.
            try {
                ((ViewPager) container).addView(views.get(position % count), 0);
            } catch (Exception e) {
            }
            return views.get(position % count);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void notifyDataSetChanged() {
            this.count = views == null ? 0 : views.size();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild them all.
            return POSITION_NONE;
        }
    }
}
