/*
 * Turns promotion layout items into rows of a recycler list, choosing a binder from each item's
 * site item code: a fixed goods grid, a two-tab paged goods grid with a page indicator, or a paged
 * group-buy goods strip beside a list of friends. Each binder takes its views from the
 * ItemViewHelper, fills them from the item's params, and builds a new inner layout manager and
 * goods adapter on every bind. The friend list is adapter-wide state that setUserFriends stores
 * and the group-buy binder reads at bind time. Taps on goods, "more" links and banners go through
 * openUrl and also record a statistics event.
 */
package com.ym.ecpark.xmall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.PagerGridSnapHelper;
import com.ym.ecpark.common.adapter.RecyclerPGLayoutManager;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.adapter.interfaces.OnItemClickListener;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.IndicatorView;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.LayoutItemBean;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.ListBean;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.ParamsBean;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.TabBean;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo.UserFriendBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;
import com.yyz.hover.BitmapUtils;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.io.IoUtils;

import app.stat.config.StatManager;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are expected to be PromoteBannerInfo.LayoutItemBean objects; each row type is an inner
 * ItemBinder, so every binder can reach the shared friend list and openUrl.
 */
public class ProductPendantAdapter extends SupperRecyclerAdapter {

    /**
     * Read only by GroupBuyHolder.bind: when it is null or empty that row shows its empty layout
     * instead of friend avatars.
     */
    private List<PromoteBannerInfo.UserFriendBean> userFriends;

    @Override
    protected ItemBinder getItemType(int position) {
        ItemBinder binder = null;
        Object object = items.get(position);
        if (object instanceof PromoteBannerInfo.LayoutItemBean) {
            PromoteBannerInfo.LayoutItemBean layoutItemBean = (PromoteBannerInfo.LayoutItemBean) object;
            String siteItemCode = layoutItemBean.getSite_item_code();
            if ("m_pure_goodsList".equals(siteItemCode)) {//纯商品列表模版
                binder = new PureGoodsHolder();
            } else if ("m_zone_tab_ctg".equals(siteItemCode)) {//地区级tab模版
                binder = new ZoneTabHolder();
            } else if ("m_goods_group_ctg".equals(siteItemCode)) {//邀新团商品模版
                binder = new GroupBuyHolder();
            }
        }
        // Stays null when the item is not a LayoutItemBean or its code matches none of the three
        // templates, for example "m_pure_goodsList" gives a PureGoodsHolder and any other code
        // gives null.
        return binder;
    }

    /**
     * Shows a title header with an optional subtitle and "more" link above a grid of goods that
     * does not scroll by itself.
     */
    private class PureGoodsHolder extends ItemBinder<LayoutItemBean> implements View.OnClickListener {

        private View header;
        private TextView titleView;
        private TextView subTitleView;
        private View moreView;
        private RecyclerView recyclerView;


        /**
         * The views are kept in fields because setupContent reads them after bind has looked them
         * up.
         */
        @Override
        protected void bind(int position, LayoutItemBean itemBean, ItemViewHelper helper) {

            this.header = helper.findView(R.id.header);
            this.recyclerView = helper.findView(R.id.recycler);
            this.titleView = helper.findView(R.id.title);
            this.subTitleView = helper.findView(R.id.sub_title);
            this.moreView = helper.findView(R.id.more);

            setupContent(helper, itemBean);
        }

        /**
         * Needs non-null params and a non-null goods list, because both are dereferenced without
         * checks.
         */
        private void setupContent(ItemViewHelper helper, LayoutItemBean itemBean) {
            ParamsBean paramsBean = itemBean.getParams();
            // a recycled row already has its decoration
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new OrdinaryGoodsItemDecoration());
            }

            ViewUtils.setVisibilityIfChanged(header, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(recyclerView, View.VISIBLE);

            // The target url goes in the view's tag so that the shared onClick can read it without
            // holding on to the params.
            if (paramsBean.isShowMore()) {
                moreView.setTag(paramsBean.getShow_more_url());
                moreView.setOnClickListener(this);
                ViewUtils.setVisibilityIfChanged(moreView, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(moreView, View.GONE);
            }

            titleView.setText(paramsBean.getM_title());
            if (paramsBean.isShowSubTitle()) {
                subTitleView.setText(paramsBean.getS_title());
                ViewUtils.setVisibilityIfChanged(subTitleView, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(subTitleView, View.GONE);
            }

            List<PromoteBannerInfo.ListBean> goodsList = paramsBean.getList();
            // Returns before a layout manager and adapter are set, so an empty list leaves the
            // inner recycler with whatever it held before.
            if (goodsList.isEmpty()) {
                return;
            }

            // GridLayoutManager rejects a span count below 1, so the params must give at least one
            // goods item per line.
            int spanCount = paramsBean.getNumberPerlLine();
            // Vertical scrolling is turned off so the grid does not take vertical drags inside the
            // outer list, which does the scrolling.
            GridLayoutManager layoutManager = new GridLayoutManager(helper.getContext(), spanCount, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            // The same column count picks the cell style, so a three-per-line grid and its cells
            // agree.
            OrdinaryGoodsAdapter goodsAdapter = new OrdinaryGoodsAdapter(RegionalGoodsAdapter.ShowModel.getInstance(spanCount));
            goodsAdapter.setShowMktPrice(paramsBean.isShowGoodsOriginalPrice());
            goodsAdapter.setShowActivityTags(paramsBean.isShowGoodsLabel());
            goodsAdapter.applyPromoteFlags(goodsList);
            recyclerView.setAdapter(goodsAdapter);
            // A tapped goods item opens its detail url and records the pure-list item click event.
            goodsAdapter.setItemClickListener((OnItemClickListener<ListBean>) (view, position, item) -> {
                //被点击
                openUrl(item.getDetail_url());

                Map<String, String> map = new HashMap<>();
                map.put("item_id", String.valueOf(item.getItemId()));
                AppContext.getInstance().getStatManager().trackEvent("promotion_pure_item_click");
            });

        }


        /**
         * Only the "more" view is handled; its url comes from the tag set in setupContent.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.more) {
                String target = (String) v.getTag();
                openUrl(target);
                AppContext.getInstance().getStatManager().trackEvent("promotion_pureList_more");

            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.product_pendant_item_pure_goods;
        }
    }

    /**
     * Shows up to two tabs of goods taken from the item's tab list, with the goods in a paged grid
     * and dots that follow the current page.
     */
    private class ZoneTabHolder extends ItemBinder<LayoutItemBean> implements View.OnClickListener, RecyclerPGLayoutManager.OnPageSelectedListener {

        private View header;

        private View tabBar;
        private TextView titleView;
        private TextView subTitleView;
        private View moreView;

        private View leftTabView;
        private TextView leftTabText;
        private View leftUnderline;

        private View rightTabView;
        private TextView rightTabText;
        private View rightUnderline;

        private ImageView tabIcon;

        private RecyclerView recyclerView;
        private IndicatorView indicator;

        /**
         * These keep the bound data so that onClick can reload the other tab later; selectedTab is
         * 0 for the left tab and 1 for the right tab.
         */
        private ParamsBean params = null;
        private PromoteBannerInfo.TabBean leftTab = null;
        private PromoteBannerInfo.TabBean rightTab = null;
        private int selectedTab = 0;

        @Override
        protected void bind(int position, LayoutItemBean itemBean, ItemViewHelper helper) {

            this.header = helper.findView(R.id.zone_header);

            this.tabBar = helper.findView(R.id.tab_bar);
            this.titleView = helper.findView(R.id.zone_title);
            this.subTitleView = helper.findView(R.id.zone_sub_title);
            this.moreView = helper.findView(R.id.zone_more);

            this.leftTabView = helper.findView(R.id.tab_left);
            this.leftTabText = helper.findView(R.id.tab_left_text);
            this.leftUnderline = helper.findView(R.id.tab_left_underline);

            this.rightTabView = helper.findView(R.id.tab_right);
            this.rightTabText = helper.findView(R.id.tab_right_text);
            this.rightUnderline = helper.findView(R.id.tab_right_underline);

            this.tabIcon = helper.findView(R.id.tab_icon);

            this.recyclerView = helper.findView(R.id.recycler_zone);
            this.indicator = helper.findView(R.id.zone_indicator);

            // Both tab views share this holder's onClick, which tells them apart by view id.
            leftTabView = helper.findView(R.id.tab_left);
            leftTabView.setOnClickListener(this);
            rightTabView.setOnClickListener(this);
            //---------------------- 设置内容，以及点击事件 ----------------------
            setupTabs(helper, itemBean);
        }

        /**
         * Hides the whole row when there are no tabs or the first tab has no goods; otherwise it
         * fills the header and tab titles and loads the left tab.
         */
        private void setupTabs(ItemViewHelper helper, LayoutItemBean itemBean) {

            List<TabBean> tabs = itemBean.getTab();

            // Only the first tab is taken here; the second is read further down, once the row is
            // known to be shown.
            if (tabs != null && !tabs.isEmpty()) {
                leftTab = tabs.get(0);
            }

            List<ListBean> goodsList = null;
            if (leftTab != null) {
                goodsList = leftTab.getList();
            }
            //如果参数为空
            if (tabs == null || tabs.isEmpty() || leftTab == null || goodsList == null || goodsList.isEmpty()) {
                ViewUtils.setVisibilityIfChanged(tabBar, View.GONE);
                ViewUtils.setVisibilityIfChanged(header, View.GONE);
                ViewUtils.setVisibilityIfChanged(recyclerView, View.GONE);
                ViewUtils.setVisibilityIfChanged(indicator, View.GONE);
                return;
            }
            // a recycled row already has its snap helper and decoration
            if (recyclerView.getOnFlingListener() == null) {
                PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
                snapHelper.attachToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(new RegionalGoodsItemDecoration());
            }

            //获取参数
            params = itemBean.getParams();

            //Tab 设置
            leftTabText.setText(leftTab.getTab_title());

            // A third or later tab is never read.
            if (tabs.size() > 1) {
                rightTab = tabs.get(1);
                rightTabText.setText(rightTab.getTab_title());
            }

            ViewUtils.setVisibilityIfChanged(recyclerView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(header, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(indicator, View.VISIBLE);

            // With a single tab there is nothing to switch between, so the tab bar is hidden.
            if (tabs.size() == 1) {
                ViewUtils.setVisibilityIfChanged(tabBar, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(tabBar, View.VISIBLE);
            }

            titleView.setText(params.getMainTitle());
            // Whether the subtitle shows is decided by the left tab, but its text comes from the
            // row params.
            if (leftTab.isShowSubTitle()) {
                ViewUtils.setVisibilityIfChanged(subTitleView, View.VISIBLE);
                subTitleView.setText(params.getSecondTitle());
            } else {
                ViewUtils.setVisibilityIfChanged(subTitleView, View.GONE);
            }

            moreView.setTag(params.getShow_more_url());
            moreView.setOnClickListener(this);
            // The left tab is shown first, and the right tab's goods are passed along as the other
            // list.
            loadGoods(helper.getContext(), leftTab, rightTab, params.getLineNum(), params.getNumberPerlLine());

        }


        /**
         * Builds a new paged grid of lines × columns per page for the given tab and sizes the
         * indicator to match; rightTab here means the tab that is not shown, and it may be null.
         */
        private void loadGoods(Context context, PromoteBannerInfo.TabBean tab, PromoteBannerInfo.TabBean rightTab, int lines, int columns) {
            //recycler
            RecyclerPGLayoutManager layoutManager = new RecyclerPGLayoutManager(lines, columns, RecyclerView.VERTICAL);
            layoutManager.setInfinite(false);
            layoutManager.setOnPageSelectedListener(this);
            recyclerView.setLayoutManager(layoutManager);
            int size = columns;
            RegionalGoodsAdapter adapter = new RegionalGoodsAdapter(RegionalGoodsAdapter.ShowModel.getInstance(columns));
            adapter.setShowMktPrice(tab.isShowGoodsOriginalPrice());
            adapter.setShowActivityTags(tab.isShowGoodsLabel());
            adapter.setShowPromotionTags(tab.isShowPromotionLabel());

            List<ListBean> otherTabList = null;
            if (rightTab != null) {
                otherTabList = rightTab.getList();
            }
            List<ListBean> listBeanList = tab.getList();
            // The adapter gets the shown list together with the other tab's list (null when there
            // is only one tab) before it is attached to the recycler.
            adapter.updateDisplayFlags(listBeanList, otherTabList);
            recyclerView.setAdapter(adapter);
            // A tapped goods item opens its detail url and records the zone item click event.
            adapter.setItemClickListener((OnItemClickListener<ListBean>) (view, position, item) -> {
                //被点击
                openUrl(item.getDetail_url());
                Map<String, String> map = new HashMap<>();
                map.put("item_id", String.valueOf(item.getItemId()));
                AppContext.getInstance().getStatManager().trackEvent("promotion_zone_item_click");
            });

            //indicator
            int pageTotal = listBeanList.size() / (lines * size);
            if (listBeanList.size() % (lines * size) != 0) {
                pageTotal++;
            }

            // Dots are only useful when there is more than one page; each dot gets a 5 dp right
            // margin.
            if (pageTotal > 1) {
                ViewUtils.setVisibilityIfChanged(indicator, View.VISIBLE);

                LinearLayout.LayoutParams params = indicator.createDefaultLayoutParams();
                params.rightMargin = DisplayUtils.dp2px(context, 5.0F);
                indicator.createIndicators(pageTotal, params, R.mipmap.indicator_selected, R.mipmap.indicator_unselected);
            } else {
                ViewUtils.setVisibilityIfChanged(indicator, View.GONE);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.product_pendant_item_zone_tab;
        }

        /**
         * Called by the paged layout manager when the user settles on a page, so that the
         * indicator dot follows the page.
         */
        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentIndex(position);
        }

        /**
         * A tap on the tab that is already selected returns at once; a switch recolours both tabs,
         * swaps the backgrounds and icon, and rebuilds the grid with the tab arguments swapped.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zone_more:
                    String target = (String) view.getTag();
                    openUrl(target);
                    break;
                case R.id.tab_left: {
                    if (selectedTab == 0) {
                        return;
                    }
                    ViewUtils.setVisibilityIfChanged(rightUnderline, View.GONE);
                    ViewUtils.setVisibilityIfChanged(leftUnderline, View.VISIBLE);
                    leftTabText.setTextColor(view.getResources().getColor(R.color.txt_red));
                    rightTabText.setTextColor(view.getResources().getColor(R.color.xm_color_txt_grey_material));
                    leftTabView.setBackgroundResource(R.drawable.product_pendant_tab_bg_red);
                    rightTabView.setBackgroundResource(R.drawable.product_pendant_tab_bg_yellow);
                    tabIcon.setImageResource(R.mipmap.product_pendant_tab_icon_left);
                    // The left tab is reloaded with the right tab as the other list, and the tab
                    // title read from the view is sent with the tab event.
                    loadGoods(view.getContext(), leftTab, rightTab, params.getLineNum(), params.getNumberPerlLine());
                    selectedTab = 0;

                    Map<String, String> map = new HashMap<>();
                    String title = leftTabText.getText().toString();
                    map.put("tab_title", title);
                    AppContext.getInstance().getStatManager().trackEventWithParams("promotion_zone_tab", map);
                }
                break;
                case R.id.tab_right: {
                    if (selectedTab == 1) {
                        return;
                    }
                    ViewUtils.setVisibilityIfChanged(rightUnderline, View.VISIBLE);
                    ViewUtils.setVisibilityIfChanged(leftUnderline, View.GONE);
                    leftTabText.setTextColor(view.getResources().getColor(R.color.xm_color_txt_grey_material));
                    rightTabText.setTextColor(view.getResources().getColor(R.color.txt_red));
                    leftTabView.setBackgroundResource(R.drawable.product_pendant_tab_bg_left_normal);
                    rightTabView.setBackgroundResource(R.drawable.product_pendant_tab_bg_right_selected);
                    tabIcon.setImageResource(R.mipmap.product_pendant_tab_icon_right);
                    // The arguments are swapped, so the right tab's goods are shown and the left
                    // tab's list becomes the other list.
                    loadGoods(view.getContext(), rightTab, leftTab, params.getLineNum(), params.getNumberPerlLine());
                    selectedTab = 1;
                }
            }
        }
    }

    /**
     * Shows the group-buy goods three at a time on swipeable pages, with rule and start links, and
     * on the side either the user's friends or an empty layout with a "look" link.
     */
    private class GroupBuyHolder extends ItemBinder<LayoutItemBean> implements View.OnClickListener, RecyclerPGLayoutManager.OnPageSelectedListener {

        private IndicatorView indicator;


        @Override
        protected void bind(int position, LayoutItemBean itemBean, ItemViewHelper helper) {

            // The params must be non-null, since the links and titles read them before any check.
            ParamsBean params = itemBean.getParams();

            // The rule link and the start link carry the same url; onClick tells them apart only
            // to choose the statistics event.
            TextView leftMoreView = helper.findView(R.id.tv_look_invite_group);
            leftMoreView.setOnClickListener(this);
            leftMoreView.setTag(params.getShow_more_url());

            TextView rightMoreView = helper.findView(R.id.tv_start_group);
            rightMoreView.setOnClickListener(this);
            rightMoreView.setTag(params.getShow_more_url());

            TextView titleView = helper.findView(R.id.title);
            titleView.setText(params.getM_title());

            TextView subTitleView = helper.findView(R.id.sub_title);
            if (params.isShowSubTitle()) {
                subTitleView.setText(params.getS_title());
                ViewUtils.setVisibilityIfChanged(subTitleView, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(subTitleView, View.GONE);
            }

            View indicatorLayout = helper.findView(R.id.indicator_layout);

            RecyclerView recyclerView = helper.findView(R.id.recycler_group_buy);
            List<ListBean> goodsList = params.getList();

            // With no goods the recycler and the indicator are left as they are, and only the
            // title and friend parts are filled.
            if (goodsList != null && !goodsList.isEmpty()) {
                // a recycled row already has its snap helper and decoration
                if (recyclerView.getOnFlingListener() == null) {
                    PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
                    snapHelper.attachToRecyclerView(recyclerView);
                    recyclerView.addItemDecoration(new OrdinaryGoodsItemDecoration());
                }
                // The fixed layout of 1 line of 3 columns per page matches the division by 3 in
                // the page count below.
                RecyclerPGLayoutManager layoutManager = new RecyclerPGLayoutManager(1, 3, RecyclerView.VERTICAL);
                layoutManager.setInfinite(false);
                layoutManager.setOnPageSelectedListener(this);
                recyclerView.setLayoutManager(layoutManager);

                OrdinaryGoodsAdapter goodsAdapter = new OrdinaryGoodsAdapter(RegionalGoodsAdapter.ShowModel.GROUP_BUY);

                PromoteBannerInfo.ParamsBean paramsBean = itemBean.getParams();
                if (paramsBean != null) {
                    goodsAdapter.setGroupTag(paramsBean.getPromotion_tag());
                }

                goodsAdapter.applyPromoteFlags(goodsList);
                recyclerView.setAdapter(goodsAdapter);
                // A tapped goods item opens its detail url and records a click carrying the item
                // title and id, with a freeArgs theme added after the object is turned into a map.
                goodsAdapter.setItemClickListener((OnItemClickListener<ListBean>) (view, position1, item) -> {
                    //被点击
                    openUrl(item.getDetail_url());

                    YmStatExtendsValue ymStatExtendsValue = new YmStatExtendsValue();
                    ymStatExtendsValue.setCurModel("share");
                    ymStatExtendsValue.setCurEntryBizId(item.getTitle());
                    ymStatExtendsValue.setCurSubjectBizId("邀新团商品区域");
                    ymStatExtendsValue.setDetailId(item.getItemId());
                    Map<String, String> map = JsonUtils.objectToStringMap(ymStatExtendsValue, YmStatExtendsValue.class);//缺少freeArgs
                    map.put("freeArgs", "{\"theme\":\"邀新团\"}");
                    StatManager.getInstance().recordEvent("102030001003","button","Clicked",map);
                });

                // The field is set only here, in the branch that also registers this holder as the
                // page listener, which onPageSelected depends on.
                indicator = helper.findView(R.id.indicator);
                //indicator
                int pageTotal = goodsList.size() / 3;
                if (goodsList.size() % 3 != 0) {
                    pageTotal++;
                }

                if (pageTotal > 1) {

                    LinearLayout.LayoutParams params1 = indicator.createDefaultLayoutParams();
                    params1.rightMargin = DisplayUtils.dp2px(helper.getContext(), 5.0F);
                    indicator.createIndicators(pageTotal, params1, R.mipmap.indicator_selected, R.mipmap.indicator_unselected);
                } else {
                    ViewUtils.setVisibilityIfChanged(indicatorLayout, View.GONE);//隐藏指示器
                }
            }

            View emptyLayout = helper.findView(R.id.layout_empty);
            View rightView = helper.findView(R.id.layout_right);
            //好友头像布局
            if (userFriends == null || userFriends.isEmpty()) {
                ViewUtils.setVisibilityIfChanged(emptyLayout, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(rightView, View.GONE);
                TextView lookView = helper.findView(R.id.tv_look);
                lookView.setTag(params.getShow_more_url());
                lookView.setOnClickListener(this);
            } else {
                ViewUtils.setVisibilityIfChanged(emptyLayout, View.GONE);
                ViewUtils.setVisibilityIfChanged(rightView, View.VISIBLE);

                LinearLayout layout = helper.findView(R.id.ll_friend);
                // Inflates one avatar-and-name view per friend, with 5 dp left, 10 dp right and 15
                // dp top margins, and appends it to the ll_friend layout.
                for (UserFriendBean friendBean : userFriends) {

                    View view = View.inflate(helper.getContext(), R.layout.product_pendant_friend_item, null);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params1.leftMargin = DisplayUtils.dp2px(helper.getContext(), 5.0F);
                    params1.rightMargin = DisplayUtils.dp2px(helper.getContext(), 10.0F);
                    params1.topMargin = DisplayUtils.dp2px(helper.getContext(), 15.0F);
                    view.setLayoutParams(params1);

                    ImageView avatarView = view.findViewById(R.id.iv_friend_avatar);
                    TextView nicknameView = view.findViewById(R.id.tv_friend_nickname);

                    String avatarUrl = null;
                    PromoteBannerInfo.BbcUserInfoBean bbcUserInfoBean = friendBean.getBbcUserInfo();
                    String nickname = null;
                    // The name is used when present; otherwise the mobile from index 6 onward is
                    // used (an 11-character number shows its last 5 characters), and otherwise
                    // "未知用户". The mobile must have at least 6 characters for substring to succeed,
                    // and without user info the nickname is null and the default avatar is shown.
                    if (bbcUserInfoBean != null) {
                        avatarUrl = bbcUserInfoBean.getAvatar();
                        nickname = bbcUserInfoBean.getName();
                        if (StringUtils.isEmpty(nickname)) {
                            String mobile = bbcUserInfoBean.getMobile();
                            nickname = StringUtils.isEmpty(mobile) ? "未知用户" : (mobile.substring(6));
                        }
                    }
                    nicknameView.setText(nickname);

                    if (StringUtils.isEmpty(avatarUrl)) {
                        avatarView.setImageResource(R.mipmap.ic_default_avatar_r);
                    } else {
                        // The avatar is loaded through Hover from its cache or the network; the
                        // decoder gives null for missing bytes and otherwise crops the bitmap
                        // round at the target width.
                        IoUtils ioUtils = IoUtils.fromUrl(avatarUrl);
                        ioUtils.target = avatarView;
                        ioUtils.loadPolicy = HoverLoadPolicy.CACHE_OR_NET;
                        ioUtils.decoder = (priority, bytes, width, height) -> {
                            if (bytes == null) {
                                return null;
                            }
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            return BitmapUtils.toRoundBitmap(bitmap, width);
                        };
                        Hover.getInstance().submitTask(ioUtils);
                    }

                    layout.addView(view);
                }
            }

        }


        @Override
        protected int getLayoutId() {
            return R.layout.product_pendant_item_group_buy;
        }

        /**
         * Called by the paged layout manager, so it only fires after bind has set the indicator in
         * the goods branch.
         */
        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentIndex(position);
        }

        /**
         * tv_start_group and tv_look count as the start action and tv_look_invite_group as the
         * rule action; any other id is ignored. Each of them opens the url in its tag and records
         * the matching event id and entry label.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            boolean isRule;
            if (id == R.id.tv_start_group || id == R.id.tv_look) {
                isRule = false;
            } else if (id == R.id.tv_look_invite_group) {
                isRule = true;
            } else {
                return;
            }

            String target = (String) view.getTag();
            openUrl(target);

            String eventId = isRule ? "102030001002" : "102030001001";
            String curEntryBizId = isRule ? "拼团规则":"发起团购";// 点击区域
            YmStatExtendsValue ymStatExtendsValue = new YmStatExtendsValue();
            ymStatExtendsValue.setCurModel("share");
            ymStatExtendsValue.setCurEntryBizId(curEntryBizId);// 拼团规则  发起团购
            Map<String, String> map = JsonUtils.objectToStringMap(ymStatExtendsValue, YmStatExtendsValue.class);//缺少freeArgs
            map.put("freeArgs","{\"theme\":\"邀新团\"}");
            StatManager.getInstance().recordEvent(eventId,"button","Clicked",map);
        }
    }

    /**
     * Stores the reference only and refreshes no rows itself; rows that bind after this call see
     * the new list.
     */
    public void setUserFriends(List<PromoteBannerInfo.UserFriendBean> userFriends) {
        this.userFriends = userFriends;
    }

    /**
     * Wraps the url in a WebViewBean under the "webview_bean" key and asks the page logic manager
     * to open page 1015 with that bundle; no null or empty url is checked here.
     */
    private void openUrl(String url) {
        Bundle bundle = new Bundle();
        WebViewBean bean = new WebViewBean();
        bean.setUrl(url);
        bundle.putSerializable("webview_bean", bean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
    }
}
