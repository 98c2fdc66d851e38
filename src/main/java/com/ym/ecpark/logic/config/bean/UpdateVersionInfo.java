/*
 * Read-only holder for the version reply, filled from the parsed response. updateType is the only
 * field with a setter, so it is the one value a caller can change after parsing.
 */
package com.ym.ecpark.logic.config.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

/**
 * The reply of /api/android-latest-version. updateType 1 is a minor update the user may put off,
 * 2 and 3 are forced; updateLevel 1 shows the large cover.
 */
public class UpdateVersionInfo extends BaseBean {
    private String version;
    private String url;
    private String description;
    /**
     * If the reply leaves out updateLevel or updateType, it reads 0, which is none of the levels
     * or types described above.
     */
    private int updateLevel;
    private int updateType;
    /**
     * This limit only travels with the reply; nothing in this class counts or enforces it.
     */
    private int alertMaxTimes;
    private String updateBtnColor;
    private String importantForceUrl;
    private String importantWeakUrl;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateLevel() {
        return updateLevel;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getAlertMaxTimes() {
        return alertMaxTimes;
    }

    public String getUpdateBtnColor() {
        return updateBtnColor;
    }

    public String getImportantForceUrl() {
        return importantForceUrl;
    }

    public String getImportantWeakUrl() {
        return importantWeakUrl;
    }
}
