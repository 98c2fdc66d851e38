/*
 * Carries what a share action needs: which kind of share, the poster image, title, description,
 * link, image ratio, tip text, profits and a prompt for choosing where to share. shareType starts
 * as SHARE_TYPE_URL. tip, profits and sharePopTip have getters but no setters here, so they stay
 * null unless deserialization fills them.
 */
package com.ym.ecpark.logic.share.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class ShareData extends BaseBean {

    public static final int SHARE_TYPE_URL = 0;//分享链接.
    public static final int SHARE_TYPE_POSTER = 1;//分享海报
    public static final int SHARE_TYPE_MOMENTS = 2;//分享到朋友圈.

    /**
     * Defaults to SHARE_TYPE_URL (0), so an object whose type is never set is treated as a link
     * share.
     */
    private int shareType = SHARE_TYPE_URL;
    private String posterUrl;//海报图片地址
    private String title;//分享标题
    private String describe;//分享详情
    private String shareUrl;//分享地址
    /**
     * Kept as a string, not a number; the class never parses it.
     */
    private String imgScale;//图片宽高比例
    private String tip;//文案
    private String profits;//收益
    private String sharePopTip;//分享到类型选择弹框.

    /**
     * 描述
     */
    public String getDescribe() {
        return describe;
    }

    public String getImgScale() {
        return imgScale;
    }

    /**
     * 海报地址
     */
    public String getPosterUrl() {
        return posterUrl;
    }

    public String getProfits() {
        return profits;
    }

    public String getSharePopTip() {
        return sharePopTip;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * 分享url
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * 文案
     */
    public String getTip() {
        return tip;
    }

    /**
     * 标题
     */
    public String getTitle() {
        return title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setImgScale(String imgScale) {
        this.imgScale = imgScale;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /**
     * Stores any int; nothing checks it against the three SHARE_TYPE constants.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
