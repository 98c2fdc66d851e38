/*
 * Caches stat items in a local table and tracks their upload state with an uploaded column. insert
 * writes rows, and loadUnuploaded reads a batch with uploaded 0. markUploaded rewrites a batch
 * with uploaded 1, and deleteUploaded removes those rows with raw SQL. The three write methods
 * catch SQLiteException and ignore it, so callers get no sign that a write failed.
 */
package com.ym.ecpark.common.stat.database.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ym.ecpark.common.stat.util.Logger;
import com.ym.ecpark.common.stat.bean.StatItemCacheBean;
import com.ym.ecpark.common.stat.database.dao.StatItemCacheBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

@NBSInstrumented
public class StatItemCache {

    private StatItemCacheBeanDao statDao;


    public StatItemCache(StatItemCacheBeanDao statDao) {
        this.statDao = statDao;
    }

    public void insert(StatItemCacheBean bean) {
        if (bean == null) return;

        try {
            // insertOrReplace overwrites a row with the same key instead of failing on it.
            statDao.insertOrReplace(bean);
        } catch (SQLiteException e) {

        }
    }

    public List<StatItemCacheBean> loadUnuploaded(int limit) {
        // No ordering is given, so limit 50 returns at most 50 rows with uploaded 0, in whatever
        // order SQLite yields.
        return statDao.queryBuilder()
                .where(StatItemCacheBeanDao.Properties.Uploaded.eq(0))
                .limit(limit).list();
    }

    public void markUploaded(List<StatItemCacheBean> input) {
        if (input == null || input.isEmpty()) return;

        // The copy is shallow, so setUploaded also changes the caller's bean objects.
        List<StatItemCacheBean> uploadedList = new ArrayList<>();
        uploadedList.addAll(input);
        for (StatItemCacheBean uploadedBean : uploadedList) {
            uploadedBean.setUploaded(1);
        }
        try {
            // Writes the whole batch in one transaction.
            statDao.insertOrReplaceInTx(uploadedList);
        } catch (SQLiteException e) {

        }
    }

    public void deleteUploaded() {
        String sql = "delete from " + StatItemCacheBeanDao.TABLENAME + " where " + StatItemCacheBeanDao.Properties.Uploaded.columnName + " = 1";
        Logger.info("StatItemDaoManager deleteUnloadedStatItemCacheBeanList sql = " + sql);
        try {
            final Database database = statDao.getDatabase();
            // Sends the SQL through the NBS instrumentation helper when the database is a platform
            // SQLiteDatabase, and otherwise through greenDAO's Database.
            if (database instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql);
            } else {
                database.execSQL(sql);
            }
        } catch (SQLiteException e) {

        }
    }
}
