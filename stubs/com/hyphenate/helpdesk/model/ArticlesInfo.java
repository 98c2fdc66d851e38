// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.ArticlesInfo); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The article cards of a message, read from its "msgtype" attribute:
 * {"articles": [{"title", "description", "url", "picurl"}, ...]}.
 */
public class ArticlesInfo {
    private final List<ArticleItem> articles = new ArrayList<>();

    ArticlesInfo(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                articles.add(new ArticleItem(item));
            }
        }
    }

    public List<ArticleItem> getArticles() {
        return articles;
    }

    public static class ArticleItem {
        private final String title;
        private final String description;
        private final String url;
        private final String picurl;

        ArticleItem(JSONObject item) {
            title = item.optString("title");
            description = item.optString("description");
            url = item.optString("url");
            picurl = item.optString("picurl");
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getPicurl() {
            return picurl;
        }
    }
}
