/*
 * Opens the stat database lazily and shares one StatItemCache across the process. The first
 * getInstance builds the manager, which tries to open "ym_stat_db.db" with the context from
 * StatManager2's config. getItemCache retries that open before wrapping the session's DAO, so the
 * config has to be set by the first getItemCache call.
 */
package com.ym.ecpark.common.stat.database.dao2;

import com.ym.ecpark.common.stat.core.StatConfig;
import com.ym.ecpark.common.stat.core.StatManager2;
import com.ym.ecpark.common.stat.database.dao.StatDaoMaster;
import com.ym.ecpark.common.stat.database.dao.StatDaoSession;

public class StatDatabaseManager {

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile StatDatabaseManager mInstance;

    private StatDaoMaster daoMaster;
    private StatDaoSession daoSession;

    private StatItemCache itemCache;

    private StatDatabaseManager() {
        openSession();
    }

    private synchronized void openSession() {
        // Makes repeat calls no-ops once a session exists, and synchronized stops two threads
        // opening two masters.
        if (daoSession != null) return;
        final StatConfig config = StatManager2.getInstance().getConfig();
        // Without a config no database is opened and daoMaster and daoSession stay null
        // until a later getItemCache call finds one; getInstance still keeps this instance for later calls.
        if (config == null) return;

        StatDatabaseHelper helper = new StatDatabaseHelper(config.getContext(), "ym_stat_db.db");
        daoMaster = new StatDaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    public static StatDatabaseManager getInstance() {
        if (mInstance == null) {
            synchronized (StatDatabaseManager.class) {
                if (mInstance == null) {
                    mInstance = new StatDatabaseManager();
                }
            }
        }
        return mInstance;
    }

    public StatItemCache getItemCache() {
        if (itemCache == null) {
            openSession();
            // Requires the open above to have succeeded; with no config yet, daoSession is still
            // null here.
            itemCache = new StatItemCache(daoSession.getStatItemCacheBeanDao());
        }
        return itemCache;
    }

}
