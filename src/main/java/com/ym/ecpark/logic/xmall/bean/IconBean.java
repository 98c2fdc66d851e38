package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.List;

/**
 * Tab bar configuration from sideLayout.configure.getIcon: whether the server icons replace the
 * bundled animations, one navigation entry per tab (home, promotion, cart, mine), and the
 * recommended search word.
 */
public class IconBean extends BaseBean {
    private boolean useIcon;
    private String recommend_word;
    private List<NavigationBean> navigation;

    public boolean isUseIcon() {
        return useIcon;
    }

    public String getRecommend_word() {
        return recommend_word;
    }

    public List<NavigationBean> getNavigation() {
        return navigation;
    }

    public static class NavigationBean extends BaseBean {
        private String title;
        private String checkedIcon;
        private String unCheckedIcon;

        public String getTitle() {
            return title;
        }

        public String getCheckedIcon() {
            return checkedIcon;
        }

        public String getUnCheckedIcon() {
            return unCheckedIcon;
        }
    }
}
