/*
 * Opens the statistics SQLite database once, on the first getInstance call, using the context from
 * StatManager's config. It then exposes a single StatItemCacheManager over that database's
 * StatItemCacheBeanDao.
 */
package app.stat.db;

import app.stat.config.StatConfig;
import app.stat.config.StatManager;

import com.ym.ecpark.common.stat.database.dao.DaoMaster;
import com.ym.ecpark.common.stat.database.dao.DaoSession;
import com.ym.ecpark.common.stat.database.dao.StatItemCacheBeanDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class StatDbManager {

    private static volatile StatDbManager instance;

    private DaoMaster daoMaster;

    private DaoSession daoSession;

    private StatItemCacheManager cacheManager;

    /**
     * If StatManager has no config yet, or opening the database throws, daoSession stays null for
     * the life of this singleton. The cache manager then gets a null dao, and all of its methods
     * return null or do nothing, so StatManager.init has to run before the first getInstance here.
     */
    private StatDbManager() {
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null) {
            return;
        }
        try {
            DatabaseOpenHelper helper = new StatDbHelper(config.getContext(), "ym_stat_db.db");
            Database db = helper.getWritableDb();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static StatDbManager getInstance() {
        if (instance == null) {
            synchronized (StatDbManager.class) {
                if (instance == null) {
                    instance = new StatDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built on the first call and reused afterwards; the dao it wraps is fixed at that moment, and
     * is null if the database never opened.
     */
    public StatItemCacheManager getCacheManager() {
        if (cacheManager == null) {
            StatItemCacheBeanDao dao = null;
            if (daoSession != null) {
                dao = daoSession.getStatItemCacheBeanDao();
            }
            cacheManager = new StatItemCacheManager(dao);
        }
        return cacheManager;
    }
}
