/*
 * Models a promotion page as a tree. A BannerBean holds slide and suspension lists of InsideBean,
 * LayoutItemBean entries each carry a ParamsBean and a list of TabBean, and UserFriendBean wraps a
 * BbcUserInfoBean. ParamsBean and TabBean both end in lists of ListBean goods, and each ListBean
 * may hold PromotionBean entries. Int flags in ParamsBean, TabBean and ListBean are exposed as
 * booleans that are true only when the stored value is exactly 1. ParamsBean never reports its two
 * count fields below 1.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.List;

public class PromoteBannerInfo extends BaseBean {

    /**
     * 地区商品
     */
    public static final String TYPE_REGIONAL_GOODS = "m_zone_tab_ctg";
    /**
     * 普通类型
     */
    public static final String TYPE_GENERAL_COMMODITY = "m_pure_goodsList";
    /**
     * Third string code next to the two above; as Strings, these codes must be compared with
     * equals, not ==.
     */
    public static final String TYPE_GROUP_GOODS = "m_goods_group_ctg";

    private BannerBean banner;
    private List<LayoutItemBean> layoutItem;
    /**
     * userFriend has a getter but no setter, unlike banner and layoutItem, so it cannot be
     * replaced through this class.
     */
    private List<UserFriendBean> userFriend;

    public BannerBean getBanner() {
        return banner;
    }

    public List<LayoutItemBean> getLayoutItem() {
        return layoutItem;
    }

    public List<UserFriendBean> getUserFriend() {
        return userFriend;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public void setLayoutItem(List<LayoutItemBean> layoutItem) {
        this.layoutItem = layoutItem;
    }

    /**
     * Two separate InsideBean lists; any of them may be null if never set, since nothing here
     * creates empty lists.
     */
    public static class BannerBean extends BaseBean{

        private List<InsideBean> slide;
        private List<InsideBean> suspension;

        public List<InsideBean> getSlide() {
            return slide;
        }

        public List<InsideBean> getSuspension() {
            return suspension;
        }

        public void setSlide(List<InsideBean> slide) {
            this.slide = slide;
        }

        public void setSuspension(List<InsideBean> suspension) {
            this.suspension = suspension;
        }
    }

    /**
     * Single-field wrapper; getBbcUserInfo returns null when no user info was set.
     */
    public static class UserFriendBean extends BaseBean{

        private BbcUserInfoBean bbcUserInfo;

        public BbcUserInfoBean getBbcUserInfo() {
            return bbcUserInfo;
        }

    }

    /**
     * Read-only user record whose avatar, name and mobile have getters but no setters.
     */
    public static class BbcUserInfoBean extends BaseBean{

        private String avatar;
        private String name;
        private String mobile;

        public String getAvatar() {
            return avatar;
        }


        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One layout section: site_item_code is a string code, params holds display settings and a
     * goods list, and tab holds further goods lists, each tab with its own flags.
     */
    public static class LayoutItemBean extends BaseBean {

        private ParamsBean params;
        private String site_item_code;
        private List<TabBean> tab;

        public ParamsBean getParams() {
            return params;
        }

        public String getSite_item_code() {
            return site_item_code;
        }

        public List<TabBean> getTab() {
            return tab;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public void setSite_item_code(String site_item_code) {
            this.site_item_code = site_item_code;
        }

        public void setTab(List<TabBean> tab) {
            this.tab = tab;
        }
    }

    /**
     * Display settings for one section. It holds two separate title pairs, m_title/s_title and
     * mainTitle/secondTitle; only the first pair has setters.
     */
    public static class ParamsBean extends BaseBean{

        private String m_title;
        private List<ListBean> list;
        private String show_more_url;
        /**
         * The four if_show_ ints are read only through the boolean getters below, which test for
         * exactly 1.
         */
        private int if_show_a;
        private int if_show_o;
        private int if_show_more;
        private int if_show_s_t;
        /**
         * lineNum and numberPerlLine are read only through clamping getters, so a stored 0 is
         * never seen by callers.
         */
        private int lineNum;
        private int numberPerlLine;
        private String promotion_tag;
        private String s_title;
        private String mainTitle;
        private String secondTitle;

        /**
         * Returns lineNum, but 1 for zero or any negative value: stored 0 gives 1, -3 gives 1, 4
         * gives 4.
         */
        public int getLineNum() {
            return lineNum <= 0? 1 : lineNum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public String getM_title() {
            return m_title;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        /**
         * Same clamp as getLineNum applied to numberPerlLine: 0 or -2 give 1, while 3 stays 3.
         */
        public int getNumberPerlLine() {
            return numberPerlLine <= 0? 1 : numberPerlLine;
        }

        public String getPromotion_tag() {
            return promotion_tag;
        }

        public String getS_title() {
            return s_title;
        }

        public String getSecondTitle() {
            return secondTitle;
        }

        public String getShow_more_url() {
            return show_more_url;
        }

        /**
         * True only for if_show_a == 1; 0, 2 or any other value reads as false, and the same rule
         * holds for the three getters below.
         */
        public boolean isShowGoodsLabel() {
            return if_show_a == 1;
        }

        public boolean isShowGoodsOriginalPrice() {
            return if_show_o == 1;
        }

        /**
         * isShowMore exists only here; TabBean has no show-more flag.
         */
        public boolean isShowMore() {
            return if_show_more == 1;
        }

        public boolean isShowSubTitle() {
            return if_show_s_t == 1;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setM_title(String m_title) {
            this.m_title = m_title;
        }

        public void setS_title(String s_title) {
            this.s_title = s_title;
        }

        public void setShow_more_url(String show_more_url) {
            this.show_more_url = show_more_url;
        }
    }

    /**
     * Per-tab flags that mirror ParamsBean: if_show_a, if_show_o and if_show_s_t map to getters
     * with the same names, plus if_show_p_m for a promotion label. It has no show-more flag or
     * count fields.
     */
    public static class TabBean extends BaseBean{

        private int if_show_o;
        private int if_show_p_m;
        private String tab_title;
        private int if_show_s_t;
        private int if_show_a;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public String getTab_title() {
            return tab_title;
        }

        public boolean isShowGoodsLabel() {
            return if_show_a == 1;
        }

        public boolean isShowGoodsOriginalPrice() {
            return if_show_o == 1;
        }

        /**
         * True only when if_show_p_m is exactly 1; an unset field is 0 and reads as false.
         */
        public boolean isShowPromotionLabel() {
            return if_show_p_m == 1;
        }

        public boolean isShowSubTitle() {
            return if_show_s_t == 1;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }

    /**
     * One goods entry. Prices are kept as Strings, so callers must parse them before any
     * arithmetic, while xmallPushMoney is a float.
     */
    public static class ListBean extends BaseBean{
        private List<String> activityTags;
        private String detail_url;
        private String imageDefaultId;
        /**
         * isMinPrice is an int read through isMinPrice(), which is true only for 1.
         */
        private int isMinPrice;
        private String itemId;
        private String mktPrice;
        private String price;
        private String title;
        private String subTitle;
        private List<String> promotionTags;
        /**
         * showMktPrice follows the same rule through isShowMktPrice: only 1 means true.
         */
        private int showMktPrice;
        private String maxPrice;
        private List<PromotionBean> promotionList;
        /** 赚多少展示 */
        private float xmallPushMoney;
        /** 是否展示赚多少 */
        private boolean isShowEstimatedRevenue = false;
        /** 是否展示活动折扣 */
        private boolean isShowEventDiscount = false;

        /**
         * The two boolean flags are stored directly, not as ints compared to 1; they start false
         * and only these setters change them.
         */
        public void setShowEventDiscount(boolean showEventDiscount) {
            isShowEventDiscount = showEventDiscount;
        }

        public void setShowEstimatedRevenue(boolean showEstimatedRevenue) {
            isShowEstimatedRevenue = showEstimatedRevenue;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getActivityTags() {
            return activityTags;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public String getImageDefaultId() {
            return imageDefaultId;
        }

        public String getItemId() {
            return itemId;
        }

        public String getMaxPrice() {
            return maxPrice;
        }

        public String getMktPrice() {
            return mktPrice;
        }

        public String getPrice() {
            return price;
        }

        public List<PromotionBean> getPromotionList() {
            return promotionList;
        }

        public List<String> getPromotionTags() {
            return promotionTags;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public float getXmallPushMoney() {
            return xmallPushMoney;
        }

        /**
         * The method name equals the int field's name; Java allows this because fields and methods
         * live in separate namespaces.
         */
        public boolean isMinPrice() {
            return isMinPrice == 1;
        }

        public boolean isShowEstimatedRevenue() {
            return isShowEstimatedRevenue;
        }

        public boolean isShowEventDiscount() {
            return isShowEventDiscount;
        }

        public boolean isShowMktPrice() {
            return showMktPrice == 1;
        }
    }

    /**
     * promotionType is declared as java.lang.String, the same type as the plain String the getter
     * returns; expectJoinCnt reads 0 when unset.
     */
    public static class PromotionBean extends BaseBean{
        private java.lang.String promotionType;
        private int expectJoinCnt;

        public int getExpectJoinCnt() {
            return expectJoinCnt;
        }

        public String getPromotionType() {
            return promotionType;
        }
    }

    /**
     * Entry type used by both banner lists; id, image, title and url can all be read and replaced.
     */
    public static class InsideBean extends BaseBean{
        private int id;
        private String image;
        private String title;
        private String url;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
