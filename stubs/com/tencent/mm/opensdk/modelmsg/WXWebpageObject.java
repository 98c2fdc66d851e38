package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat Open SDK's shared web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
