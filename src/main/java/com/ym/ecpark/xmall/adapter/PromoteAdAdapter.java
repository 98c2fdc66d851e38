/*
 * Feeds a looping pager with promotion banners: each page inflates an image view, loads the
 * banner's image into it, and stores the banner in the view's tag. A tap reads that tag back,
 * opens the banner url through the page logic manager, and records a banner event with the image
 * title.
 */
package com.ym.ecpark.xmall.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ym.ecpark.common.adapter.LoopPagerAdapter;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.InsideBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.image.picasso.ImageLoader;

import com.ym.ecpark.logic.base.AppContext;

import java.util.HashMap;
import java.util.Map;

public class PromoteAdAdapter extends LoopPagerAdapter<PromoteBannerInfo.InsideBean> implements View.OnClickListener{

    @Override
    protected View createView(ViewGroup parent, InsideBean data, int position) {

        return View.inflate(parent.getContext(), R.layout.product_pendant_item_pager,null);
    }

    @Override
    protected void bindView(View convertView, InsideBean data, int position) {

        ImageView image = convertView.findViewById(R.id.image);
        ImageLoader.getInstance().load(data.getImage(),image);
        image.setOnClickListener(this);
        // The tag lets this single click listener on the adapter find which banner was tapped.
        image.setTag(data);
    }

    @Override
    public void onClick(View v) {
        InsideBean bean = (InsideBean) v.getTag();
        openBanner(bean);
    }

    /**
     * Uses the same bundle key and page id as the goods rows, then records the tap with the banner
     * title as the image title.
     */
    private void openBanner(InsideBean bean) {
        Bundle bundle = new Bundle();
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(bean.getUrl());
        bundle.putSerializable("webview_bean", webViewBean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);

        Map<String, String> map = new HashMap<>();
        map.put("image_title",bean.getTitle());
        AppContext.getInstance().getStatManager().trackEventWithParams("promotion_banner",map);
    }
}
