package com.ym.ecpark.logic.login.cache;

import android.content.Context;

import app.context.AppContextHolder;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.base.misc.BaseStub;
import com.ym.ecpark.logic.login.bean.BootPageBean;

/**
 * Keeps the last boot page reply under "boot_info" in the "login" store. Saving null clears it.
 * The store is opened on the application context.
 */
public class BootPageCache extends BaseStub {
    private PrefsHelper storage;

    public BootPageCache() {
        Context context = AppContextHolder.getAppContext();
        storage = new PrefsHelper(context, "login", 2);
    }

    public void saveBootPage(BootPageBean bootPageBean) {
        storage.put("boot_info", bootPageBean);
    }

    public BootPageBean getBootPage() {
        return storage.get("boot_info", BootPageBean.class);
    }

}
