/*
 * Holds the request body for a one-time subscription message. WeChatSdk.subscribeMessage keeps it,
 * and WeChatApi.subscribeTemplate serializes it to JSON. Apart from scene, which has a getter,
 * every field is write-only here and is read only through serialization. data nests one content
 * entry that carries value and color strings.
 */
package com.ym.ecpark.common.wechat;

import com.ym.ecpark.logic.base.bean.BaseBean;

/**
 * 微信一次性订阅消息
 */
public class WeChatBean extends BaseBean {
    private int scene;
    private String touser;
    private String template_id;
    private String url;
    private String title;
    private DataBean data;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseBean {
        private ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public static class ContentBean extends BaseBean {
            private String value;
            private String color;

            public void setValue(String value) {
                this.value = value;
            }

            public void setColor(String color) {
                this.color = color;
            }
        }
    }
}
