/*
 * Binds promotional product items into recycler rows using one of four display modes, fixed when
 * the adapter is constructed. getItemType hands every position the same binder for the current
 * ShowModel. Each binder names a layout and calls a bind helper, which runs bindTitle, then
 * adjustImageSize for the multi-column modes, then bindPriceAndTags. The group-buy binder reuses
 * the three-column path and then sets its own discount badge, group size and single-purchase
 * price. Display switches live in adapter fields and take effect on the next bind.
 * updateDisplayFlags stamps per-item placeholder flags before replacing the list, so rows without
 * a value can still reserve space.
 */
package com.ym.ecpark.xmall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.request.IoUtils;
import com.ym.ecpark.common.utils.StringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 活动专版商品列表适配器
 */
public class RegionalGoodsAdapter extends SupperRecyclerAdapter{

    /**
     * The four binders are created once and shared by every row; getItemType picks one of them
     * from showModel.
     */
    protected ThreeColumnDelegate threeColumnDelegate = new ThreeColumnDelegate();
    protected TwoColumnDelegate twoColumnDelegate = new TwoColumnDelegate();
    protected SingleColumnDelegate singleColumnDelegate = new SingleColumnDelegate();
    protected GroupBuyDelegate groupBuyDelegate = new GroupBuyDelegate();

    // 是否展示划线价
    private boolean showMktPrice;
    //是否展示活动标签
    private boolean showActivityTags;
    /**
     * Prefix shown in brackets before the title, but only in GROUP_BUY mode and only when it is
     * non-empty; it stays null until setGroupTag is called.
     */
    private String groupTag;
    //是否展示促销标签
    private boolean showPromotionTags = true;

    /**
     * Decides the binder, the column count used for image sizing, and the group-buy branches in
     * bindTitle and bindPriceAndTags.
     */
    protected ShowModel showModel;

    public RegionalGoodsAdapter(ShowModel showModel) {
        this.showModel = showModel;
    }

    /**
     * Each mode carries its column count; only GROUP_BUY also carries a promotion type string,
     * which the group-buy binder matches against each item's promotions.
     */
    public enum ShowModel{
        SINGLE(1), TWO(2), THREE(3), GROUP_BUY(3, "group_activity");

        private int columns;
        private String type;

        ShowModel(int columns) {
            this.columns = columns;
        }

        ShowModel(int columns, String type) {
            this.columns = columns;
            this.type = type;
        }

        /**
         * Returns the first mode in declaration order with that column count, so 3 yields THREE
         * and never GROUP_BUY; any other count, such as 4, yields null.
         */
        public static ShowModel getInstance(int columns){
            for (ShowModel m : values()){
                if(m.getColumns() == columns){
                    return m;
                }
            }

            return null;
        }

        public int getColumns() {
            return columns;
        }

        /**
         * Null for every mode except GROUP_BUY.
         */
        public String getType() {
            return type;
        }
    }



    /**
     * Used for THREE mode; passes threeColumn=true to bindTitle, so the large activity label is
     * shown.
     */
    private class ThreeColumnDelegate extends ItemBinder<PromoteBannerInfo.ListBean> {

        @Override
        protected int getLayoutId() {
            return R.layout.xmall_item_regional_goods;
        }

        @Override
        protected void bind(int position, PromoteBannerInfo.ListBean itemData, ItemViewHelper holder) {
            bindThreeColumn(itemData, holder);

        }
    }

    /**
     * Same layout as the three-column binder, but the title path uses the small overlaid label.
     */
    private class TwoColumnDelegate extends ItemBinder<PromoteBannerInfo.ListBean> {

        @Override
        protected int getLayoutId() {
            return R.layout.xmall_item_regional_goods;
        }

        @Override
        protected void bind(int position, PromoteBannerInfo.ListBean itemData, ItemViewHelper holder) {
            bindTwoColumn(itemData, holder);
        }
    }

    /**
     * Uses the horizontal product layout and skips adjustImageSize, so the image keeps the size
     * its layout gives it.
     */
    private class SingleColumnDelegate extends ItemBinder<PromoteBannerInfo.ListBean> {

        @Override
        protected int getLayoutId() {
            return R.layout.xmall_item_horizontal_product;
        }

        @Override
        protected void bind(int position, PromoteBannerInfo.ListBean itemData, ItemViewHelper holder) {
            bindSingleColumn(itemData, holder);
        }
    }

    private class GroupBuyDelegate extends ItemBinder<PromoteBannerInfo.ListBean> {

        @Override
        protected int getLayoutId() {
            return R.layout.xmall_item_regional_goods;
        }

        @Override
        protected void bind(int position, PromoteBannerInfo.ListBean itemData, ItemViewHelper holder) {
            // Must run first: bindPriceAndTags hides tv_discount, and the lines below show it
            // again only when there is a discount.
            bindThreeColumn(itemData, holder);

            TextView tvDiscount = holder.findView(R.id.tv_discount);

            // 计算优惠额度
            int val = 0;
            try {
                float maxPriceVal = Float.parseFloat(itemData.getMaxPrice());
                float priceVal = Float.parseFloat(itemData.getPrice());
                // The fractional part is dropped by the cast; for example, a max price of 100 and
                // a price of 59.5 give 40.5, shown as 40.
                val = (int) (maxPriceVal - priceVal);
            } catch (Exception ignore) {
            }

            // A missing or unparsable price leaves val at 0, so the badge is hidden rather than
            // showing a wrong amount.
            if (val > 0) {
                ViewUtils.setVisibilityIfChanged(tvDiscount, View.VISIBLE);
                tvDiscount.setText("已降" + val + "元");
            } else {
                ViewUtils.setVisibilityIfChanged(tvDiscount, View.GONE);
            }

            List<PromoteBannerInfo.PromotionBean> list = itemData.getPromotionList();

            int expectJoinCnt = 0;

            // 预计参团人数
            TextView tvExpectJoinCnt = holder.findView(R.id.tv_expectJoinCnt);
            if (list != null && !list.isEmpty()) {
                // Only the first promotion whose type matches GROUP_BUY's type supplies the group
                // size; later matches are ignored.
                for (PromoteBannerInfo.PromotionBean promotionBean : list) {
                    if (ShowModel.GROUP_BUY.type.equals(promotionBean.getPromotionType())) {
                        expectJoinCnt = promotionBean.getExpectJoinCnt();
                        break;
                    }
                }
                // A count of 0, either because no promotion matched or because the server sent 0,
                // hides the group-size label.
                if (expectJoinCnt > 0) {
                    tvExpectJoinCnt.setText(expectJoinCnt + "人团");
                    ViewUtils.setVisibilityIfChanged(tvExpectJoinCnt, View.VISIBLE);
                } else {
                    ViewUtils.setVisibilityIfChanged(tvExpectJoinCnt, View.GONE);
                }
            } else {
                ViewUtils.setVisibilityIfChanged(tvExpectJoinCnt, View.GONE);
            }

            // 单买价
            TextView goodsPrice = holder.findView(R.id.goods_price);
            // The single-purchase price uses getMaxPrice, the same value the discount above is
            // computed from.
            goodsPrice.setText("单买价：" + "\u00A5" + itemData.getMaxPrice());
            ViewUtils.setVisibilityIfChanged(goodsPrice, View.VISIBLE);
        }

    }


    /**
     * threeColumn picks between the large activity label and the small label drawn over the title.
     * The small-label path rewrites the title text, replacing whatever was set just above.
     */
    protected void bindTitle(ItemViewHelper holder, PromoteBannerInfo.ListBean data, boolean threeColumn) {
        // 标题
        TextView title = holder.findView(R.id.goods_title);
        if (showModel == ShowModel.GROUP_BUY && StringUtils.isNotEmpty(groupTag)) {
            title.setText("【" + groupTag + "】" + data.getTitle());
        } else {
            title.setText(data.getTitle());
        }

        // 副标题，单列没有
        TextView subTitle = holder.findView(R.id.goods_sub_title);
        // The single-column layout has no subtitle view, so the lookup can return null.
        if (subTitle != null) {
            subTitle.setText(data.getSubTitle());
        }

        List<String> labelList = data.getActivityTags();
        // 标签
        TextView label = holder.findView(R.id.tv_label);
        // 小标签
        TextView labelSmall = holder.findView(R.id.tv_label_small);
        // Only the first activity tag is shown; the others are ignored. When tags are off or
        // empty, both labels are hidden and the title keeps the text set above.
        if (showActivityTags && labelList != null && !labelList.isEmpty()) {
            String labelStr = labelList.get(0);
            if (threeColumn) { // 三列模式显示标签
                ViewUtils.setVisibilityIfChanged(label, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(labelSmall, View.GONE);
                label.setText(labelStr);
            } else { // 显示小标签
                ViewUtils.setVisibilityIfChanged(label, View.GONE);

                if (StringUtils.isNotEmpty(labelStr)) {
                    StringBuilder spaceStr = new StringBuilder();
                    ViewUtils.setVisibilityIfChanged(labelSmall, View.VISIBLE);
                    labelSmall.setText(labelStr);

                    // 标题部分文字被标签遮挡，追加空格解决
                    int len = measureTextWidth(labelSmall.getPaint(), labelStr) / measureTextWidth(labelSmall.getPaint(), " ") - 2;
                    for (int i = 0; i < len; i++) {
                        spaceStr.append(" ");
                    }
                    title.setText(spaceStr.toString() + data.getTitle());

                } else {
                    ViewUtils.setVisibilityIfChanged(labelSmall, View.GONE);
                    title.setText(data.getTitle());
                }
            }
        } else {
            ViewUtils.setVisibilityIfChanged(label, View.GONE);
            ViewUtils.setVisibilityIfChanged(labelSmall, View.GONE);
        }
    }

    /**
     * Shared by all modes; it resets each optional view on every call, because row views are
     * recycled between items.
     */
    protected void bindPriceAndTags(ItemViewHelper holder, PromoteBannerInfo.ListBean data) {
        // 秒杀类型标签
        TextView promoteStartTip = holder.findView(R.id.tv_discount);
        // Hidden unconditionally here; only the group-buy binder shows it again, after this method
        // returns.
        ViewUtils.setVisibilityIfChanged(promoteStartTip, View.GONE);

        // 商品图片
        ImageView image = holder.findView(R.id.iv_product);
        // When create returns null, no load is submitted, and the recycled image view keeps its
        // previous content.
        IoUtils task = IoUtils.create(data.getImageDefaultId());
        if (task != null) {
            task.imageView = image;
            task.loadPolicy = HoverLoadPolicy.CACHE_OR_NET;
            Hover.getInstance().submitTask(task);
        }

        // 划线价
        TextView mktPrice = holder.findView(R.id.goods_market_price);
        if (showMktPrice && data.isShowMktPrice()) {
            ViewUtils.setVisibilityIfChanged(mktPrice, View.VISIBLE);
            // ORs the strike-through flag into the existing paint flags, so other flags such as
            // anti-aliasing are kept.
            mktPrice.getPaint().setFlags(mktPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mktPrice.setText("¥" + data.getMktPrice());
        } else {
            ViewUtils.setVisibilityIfChanged(mktPrice, View.GONE);
        }

        String price = data.getPrice();
        // An empty or null price is shown as 0.
        if (StringUtils.isEmpty(price)) {
            price = "0";
        }
        // 价格面板
        TextView priceInteger = holder.findView(R.id.tv_price_integer);
        TextView priceDecimal = holder.findView(R.id.tv_price_decimal);
        // For example, "12.50" splits into "12." and "50" in two views; "12" fills only the
        // integer view and hides the decimal view.
        String[] items = price.split("\\.");
        if (items.length > 1) {
            priceInteger.setText(items[0] + ".");
            ViewUtils.setVisibilityIfChanged(priceDecimal, View.VISIBLE);
            priceDecimal.setText(items[1]);
        } else {
            priceInteger.setText(items[0]);
            ViewUtils.setVisibilityIfChanged(priceDecimal, View.GONE);
        }

        // 最低价标签
        TextView tvIsMinPrice = holder.findView(R.id.tv_is_min_price);
        ViewUtils.setVisibilityIfChanged(tvIsMinPrice, data.isMinPrice() ? View.VISIBLE : View.GONE);

        // 促销标签
        LinearLayout tagLayout = holder.findView(R.id.tag_layout);
        // Group-buy rows never show promotion tags, whatever showPromotionTags says.
        if(showModel == ShowModel.GROUP_BUY){
            ViewUtils.setVisibilityIfChanged(tagLayout, View.GONE);
        }else {
            final List<String> promotionTags = data.getPromotionTags();
            if (showPromotionTags && promotionTags != null && !promotionTags.isEmpty()) {
                // Cleared first, because a recycled row would otherwise still hold the previous
                // item's tags.
                tagLayout.removeAllViews();
                ViewUtils.setVisibilityIfChanged(tagLayout, View.VISIBLE);
                for (String tag : promotionTags) {
                    tagLayout.addView(createTagView(holder.getContext(), tag));
                }
            } else {
                // INVISIBLE keeps the tag row's space when another item in the list has tags (see
                // updateDisplayFlags), so rows line up; otherwise the row collapses.
                ViewUtils.setVisibilityIfChanged(tagLayout, data.isShowEventDiscount() && showPromotionTags ? View.INVISIBLE : View.GONE);
            }
        }

        // 预估收益
        float xmallPushMoney = data.getXmallPushMoney();
        View estimatedGet = holder.findView(R.id.layout_estimated_get_money);
        // Amounts of 0.1 or less count as no earnings. The format keeps at most one decimal and
        // rounds down, so 3.47 is shown as 3.4.
        if (xmallPushMoney > 0.1) {
            TextView estimatedGetMoney = holder.findView(R.id.estimated_get_money);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            estimatedGetMoney.setText("\u00A5" + decimalFormat.format(xmallPushMoney));

            ViewUtils.setVisibilityIfChanged(estimatedGet, View.VISIBLE);
        } else {
            // As with the tag row, INVISIBLE reserves the space only when some item in the list
            // has earnings.
            ViewUtils.setVisibilityIfChanged(estimatedGet, data.isShowEstimatedRevenue() ? View.INVISIBLE : View.GONE);
        }
    }

    // 制定布局适配
    protected void adjustImageSize(ItemViewHelper holder, int num) {
        ImageView image = holder.findView(R.id.iv_product);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        // Fits num square images across the screen, with num+1 gaps of 10dp, then subtracts 1px.
        // For example, a 1080px screen at 3x density with num=3 gives (1080 - 30*4)/3 - 1 = 319px.
        layoutParams.height = layoutParams.width = (DisplayUtils.getScreenWidth(holder.getContext())
                - DisplayUtils.dp2px(holder.getContext(), 10) * ((num - 1) + 2))
                / num - 1;
    }

    protected void bindSingleColumn(PromoteBannerInfo.ListBean data, ItemViewHelper holder) {
        bindTitle(holder, data, false);
        bindPriceAndTags(holder, data);
    }

    /**
     * Also used by the group-buy binder, where showModel.getColumns() is 3.
     */
    protected void bindThreeColumn(PromoteBannerInfo.ListBean data, ItemViewHelper holder) {
        bindTitle(holder, data, true);
        adjustImageSize(holder, showModel.getColumns());
        bindPriceAndTags(holder, data);
    }

    /**
     * Differs from the three-column path only in passing threeColumn=false to bindTitle.
     */
    protected void bindTwoColumn(PromoteBannerInfo.ListBean data, ItemViewHelper holder) {
        bindTitle(holder, data, false);
        adjustImageSize(holder, showModel.getColumns());
        bindPriceAndTags(holder, data);
    }

    /**
     * 有一个有就展示
     */
    public void updateDisplayFlags(List<PromoteBannerInfo.ListBean> dataList, List<PromoteBannerInfo.ListBean> oldList) {
        // An empty or null new list returns early, so the current items are not replaced.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // 翻新数据和原始数据
        boolean flagShowEstimatedRevenue = false;
        boolean flagShowEventDiscount = false;
        // A flag becomes true as soon as any item has earnings above 0.1 or a non-empty promotion
        // tag list; the loop stops once both are true.
        for (PromoteBannerInfo.ListBean d : dataList) {
            if (!flagShowEstimatedRevenue && d.getXmallPushMoney() > 0.1) {
                flagShowEstimatedRevenue = true;
            }
            if (!flagShowEventDiscount && d.getPromotionTags() != null && !d.getPromotionTags().isEmpty()) {
                flagShowEventDiscount = true;
            }
            if (flagShowEstimatedRevenue && flagShowEventDiscount) {
                break;
            }
        }

        // Items already loaded also count, so a later page without earnings or tags still reserves
        // space when an earlier page had them.
        if (!flagShowEstimatedRevenue || !flagShowEventDiscount) {
            if (oldList != null) {
                for (PromoteBannerInfo.ListBean d : oldList) {
                    if (!flagShowEstimatedRevenue && d.getXmallPushMoney() > 0.1) {
                        flagShowEstimatedRevenue = true;
                    }
                    if (!flagShowEventDiscount && d.getPromotionTags() != null && !d.getPromotionTags().isEmpty()) {
                        flagShowEventDiscount = true;
                    }

                    if (flagShowEstimatedRevenue && flagShowEventDiscount) {
                        break;
                    }
                }
            }
        }

        // Both lists get the same flags, so old and new rows align. When neither flag is found, no
        // item is touched and each keeps the flags it already had.
        if (flagShowEstimatedRevenue || flagShowEventDiscount) {
            for (PromoteBannerInfo.ListBean d : dataList) {
                d.setShowEstimatedRevenue(flagShowEstimatedRevenue);
                d.setShowEventDiscount(flagShowEventDiscount);
            }

            if (oldList != null) {
                for (PromoteBannerInfo.ListBean d : oldList) {
                    d.setShowEstimatedRevenue(flagShowEstimatedRevenue);
                    d.setShowEventDiscount(flagShowEventDiscount);
                }
            }
        }
        // Runs whenever the new list is non-empty, whatever the flags turned out to be.
        replaceItems(dataList);
    }

    /**
     * 创建促销标签视图
     */
    private TextView createTagView(Context context, String text) {
        // Builds a 14dp-high chip with 6dp side padding, a 3dp right margin and 10sp text; a new
        // view is made for each tag on each bind.
        TextView tagView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dp2px(context, 14);
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.rightMargin = DisplayUtils.dp2px(context, 3);
        tagView.setLayoutParams(params);
        tagView.setPadding(DisplayUtils.dp2px(context, 6), 0, DisplayUtils.dp2px(context, 6), 0);
        tagView.setText(text);
        tagView.setTextSize(10);
        tagView.setBackgroundResource(R.drawable.xmall_bg_promotion_tag);
        tagView.setTextColor(context.getResources().getColor(R.color.xmall_promotion_tag_text));
        return tagView;
    }

    /**
     * 测量字符串的合适宽度
     */
    private int measureTextWidth(Paint paint, String str) {
        // Adds up the ceiling of each character's width, so the total can be slightly larger than
        // the string's true width; null or empty gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    public void setShowActivityTags(boolean show) {
        this.showActivityTags = show;
    }

    public void setShowMktPrice(boolean show) {
        this.showMktPrice = show;
    }

    public void setShowPromotionTags(boolean show) {
        this.showPromotionTags = show;
    }

    /**
     * The position is ignored; every row in the list uses the binder for the adapter's single
     * showModel.
     */
    @Override
    protected ItemBinder getItemType(int position) {
        if(showModel == ShowModel.GROUP_BUY){
            return groupBuyDelegate;
        }else if(showModel == ShowModel.THREE){
            return threeColumnDelegate;
        }else if(showModel == ShowModel.TWO){
            return twoColumnDelegate;
        }else {
            return singleColumnDelegate;
        }
    }
}
