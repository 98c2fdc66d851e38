/*
 * Reads and writes cached statistics rows in STAT_ITEM_CACHE_BEAN through a greenDAO dao, using
 * the Uploaded column as a 0 or 1 flag. Every method does nothing, or returns null, when the dao
 * is null. Database exceptions are caught and dropped, so callers cannot tell a failed write from
 * a successful one.
 */
package app.stat.db;

import android.database.sqlite.SQLiteException;

import com.ym.ecpark.common.stat.bean.StatItemCacheBean;
import com.ym.ecpark.common.stat.database.dao.StatItemCacheBeanDao;

import com.ym.ecpark.common.stat.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class StatItemCacheManager {

    private StatItemCacheBeanDao dao;

    public StatItemCacheManager(StatItemCacheBeanDao dao) {
        this.dao = dao;
    }

    /**
     * Removes every row flagged as uploaded in a single raw SQL statement; if it fails, the rows
     * simply remain for a later call.
     */
    public void deleteUploaded() {
        if (dao == null) {
            return;
        }
        String sql = "delete from STAT_ITEM_CACHE_BEAN where "
                + StatItemCacheBeanDao.Properties.Uploaded.columnName + " = 1";
        Logger.info("StatItemDaoManager deleteUnloadedStatItemCacheBeanList sql = " + sql);
        try {
            dao.getDatabase().execSQL(sql);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns up to limit rows whose Uploaded flag is 0. It returns null when the dao is missing
     * or the query throws, so callers must handle null as well as an empty list.
     */
    public List<StatItemCacheBean> queryUnuploaded(int limit) {
        if (dao == null) {
            return null;
        }
        QueryBuilder builder = dao.queryBuilder();
        try {
            return (List<StatItemCacheBean>) builder.where(
                            StatItemCacheBeanDao.Properties.Uploaded.eq(0))
                    .limit(limit)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Insert-or-replace, so a bean whose key already exists overwrites that row instead of adding
     * a duplicate.
     */
    public void saveBean(StatItemCacheBean bean) {
        if (bean != null && dao != null) {
            try {
                dao.insertOrReplace(bean);
            } catch (SQLiteException e) {
            }
        }
    }

    /**
     * Sets Uploaded to 1 on each bean. The list copy is shallow, so the caller's beans are changed
     * too. The beans are then written in one transaction, so either every row is stored or none
     * is.
     */
    public void saveBeans(List<StatItemCacheBean> statItemCacheBeans) {
        if (statItemCacheBeans == null || statItemCacheBeans.isEmpty()) {
            return;
        }
        if (dao == null) {
            return;
        }
        List<StatItemCacheBean> statItemCacheBeanList = new ArrayList<>();
        statItemCacheBeanList.addAll(statItemCacheBeans);
        for (StatItemCacheBean statItemCacheBean : statItemCacheBeanList) {
            statItemCacheBean.setUploaded(1);
        }
        try {
            dao.insertOrReplaceInTx(statItemCacheBeanList);
        } catch (SQLiteException e) {
        }
    }

}
