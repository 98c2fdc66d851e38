/*
 * Wraps a single IWXAPI instance, registered with the app id when the lazy singleton is first
 * built. It sends share requests (webpage or image, to chat or timeline), login authorization,
 * one-time subscription and mini program launch requests. It also holds state shared with
 * WeChatApi: the access token with its save time, and the most recent subscription bean.
 */
package com.ym.ecpark.common.wechat;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.context.AppContextHolder;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信相关sdk
 */
public class WeChatSdk {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WeChatSdk instance;
    /**
     * Static, but assigned only in the constructor, so it stays null until getInstance has run
     * once.
     */
    private static IWXAPI api;

    /**
     * Written by WeChatApi through setAccessToken and expired lazily by getAccessToken.
     */
    private String accessToken = null;//微信凭证
    private long tokenTime = 0L;// token保存起来的时间

    private String appId = "YOUR_WECHAT_APP_ID";// 微信appid

    private WeChatBean subscribeBean;// 一次性订阅bean

    private WeChatSdk() {
        api = WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), appId, true);
        api.registerApp(appId);
    }

    public static WeChatSdk getInstance() {
        if (instance == null) {
            synchronized (WeChatSdk.class) {
                if (instance == null) {
                    instance = new WeChatSdk();
                }
            }
        }
        return instance;
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void sendAuth(String transaction) {
        //授权请求
        final SendAuth.Req oReq = new SendAuth.Req();
        // Requests user-profile scope; the fixed state string is returned in the authorization
        // response so it can be matched.
        oReq.scope = "snsapi_userinfo";
        oReq.state = "ymXMall";
        oReq.transaction = transaction;
        api.sendReq(oReq);
    }

    /**
     * 分享网页到朋友
     *
     * @param title       标题
     * @param description 描述
     * @param webpageUrl  网页链接
     * @param thumbBitmap 缩略图
     */
    public boolean shareWebpage(String title, String description,
                                String webpageUrl, Bitmap thumbBitmap) {
        // true selects the chat-session scene; sendWebpage maps false to the timeline.
        return sendWebpage(title, description, webpageUrl, thumbBitmap, true);
    }

    private boolean sendWebpage(String title, String description,
                                String webpageUrl, Bitmap thumbBitmap, boolean isContact) {
        //实例化网页
        WXWebpageObject oWebpageObject = new WXWebpageObject();
        oWebpageObject.webpageUrl = webpageUrl;
        final WXMediaMessage oWebpageMessage = new WXMediaMessage(oWebpageObject);
        oWebpageMessage.title = title;
        oWebpageMessage.description = description;
        if (thumbBitmap != null) {
            // Scaling to the same size can return the source object itself; the copy is handed to
            // compressBitmap and never recycled here.
            Bitmap newThumb = Bitmap.createScaledBitmap(thumbBitmap, thumbBitmap.getWidth(), thumbBitmap
                    .getHeight(), true);
            byte[] data = compressBitmap(newThumb, false);
            oWebpageMessage.thumbData = data;
        }

        final SendMessageToWX.Req oReq = new SendMessageToWX.Req();
        oReq.message = oWebpageMessage;
        if (isContact) {
            oReq.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            oReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        return api.sendReq(oReq);
    }

    /**
     * 分享图片到朋友
     *
     * @param title       标题
     * @param description 描述
     * @param bitmap      图片
     */
    public boolean shareImage(String title, String description, Bitmap bitmap) {
        return sendImage(title, description, bitmap, true);
    }

    /**
     * 分享图片到朋友圈
     *
     * @param title       标题
     * @param description 描述
     * @param bitmap      图片
     */
    public boolean shareImageToFriend(String title, String description, Bitmap bitmap) {
        return sendImage(title, description, bitmap, false);
    }

    private boolean sendImage(String title, String
            description, Bitmap bitmap, boolean isContact) {
        if (bitmap == null) {
            return false;
        }

        // 图片高度超过3000px时按比例缩放到2950px
        if (bitmap.getHeight() > 3000) {
            // Keeps the aspect ratio. For example, 1000×6000 gives ratio 6000/2950 ≈ 2.034 and
            // width (int)(1000/2.034) = 491, so the image becomes 491×2950.
            float retio = bitmap.getHeight() / (float) 2950;
            int width = (int) (bitmap.getWidth() / retio);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, 2950, true);
        }

        //实例化图片
        WXImageObject wxImageObject = new WXImageObject(bitmap);

        //消息
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = wxImageObject;

        //生成缩略图
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Same-size scaling, so newThumb may be the same object as bitmap.
        Bitmap newThumb = Bitmap.createScaledBitmap(bitmap, width, height, true);

        byte[] data = compressBitmap(newThumb, false);
        msg.thumbData = data;

        // 请求
        SendMessageToWX.Req oReq = new SendMessageToWX.Req();
        oReq.message = msg;
        if (isContact) {
            oReq.scene = SendMessageToWX.Req.WXSceneSession;
            // Appends a suffix naming the target scene to whatever transaction the request already
            // holds.
            oReq.transaction = oReq.transaction + "_USER";
        } else {
            oReq.scene = SendMessageToWX.Req.WXSceneTimeline;
            oReq.transaction = oReq.transaction + "_FRIEND";
        }

        boolean result = api.sendReq(oReq);
        // Recycles only a distinct copy; recycling bitmap itself would free the image the request
        // still refers to.
        if (newThumb != bitmap) {
            newThumb.recycle();
        }
        return result;
    }

    /**
     * 将bitmap压缩到32K以内
     *
     * @param recycle 压缩完成后，是否释放该bitmap所引用的内存
     */
    public byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        // PNG is lossless and ignores the quality argument, so only halving the dimensions reduces
        // the size. The loop exits once the data is at most 32 × 1024 = 32768 bytes; for example,
        // a 100 KB result is halved until it is under that limit. Only the original bitmap is
        // recycled when recycle is true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] data = output.toByteArray();

        //图片压缩
        float nLen = (float) data.length;
        Bitmap copyBitmap = bitmap;
        // Each pass halves both width and height, which gives roughly a quarter of the pixels.
        while (nLen / 1024 > 32) {// 大于32K
            output.reset();
            copyBitmap = Bitmap.createScaledBitmap(copyBitmap, copyBitmap.getWidth() / 2,
                    copyBitmap.getHeight() / 2, true);
            copyBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            data = output.toByteArray();
            nLen = (float) data.length;
        }

        if (recycle) {
            bitmap.recycle();
        }

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean subscribeMessage(int scene, WeChatBean bean) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = "YOUR_TEMPLATE_ID";// 一次性模版消息id
        req.reserved = "authorizedSubscribeMessage";
        // Overwrites any earlier bean; getSubscribeBean returns only the latest one.
        subscribeBean = bean;
        return api.sendReq(req);
    }

    public String getAccessToken() {
        // 90 × 60 × 1000 = 5,400,000 ms. Once this has passed since tokenTime, the token is
        // cleared and null is returned. Before any token is set, tokenTime is 0 and accessToken is
        // already null.
        if (System.currentTimeMillis() - tokenTime > 90 * 60 * 1000) {// 超过90分钟失效
            accessToken = null;
        }

        return accessToken;
    }

    public void setAccessToken(String _accessToken) {
        // Empty or null input is ignored, so setAccessToken(null) leaves the current token and its
        // time in place.
        if (TextUtils.isEmpty(_accessToken)) {
            return;
        }
        accessToken = _accessToken;
        // Each accepted token restarts the 90-minute window used by getAccessToken.
        tokenTime = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public WeChatBean getSubscribeBean() {
        return subscribeBean;
    }

    /**
     * 微信小程序跳转
     *
     * @param userName 小程序原始id
     * @param path     小程序页面路径
     */
    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path; // 小程序页面路径
        // the release build, the one every user can open
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    public IWXAPI getApi() {
        return api;
    }
}
