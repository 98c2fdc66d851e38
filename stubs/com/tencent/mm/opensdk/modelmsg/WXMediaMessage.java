package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat Open SDK's shared message: title, description, thumbnail bytes and the
 * shared object (a web page or an image).
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
