/*
 * Sets up the greenDAO schema for the stat cache. The master is built on an open Database at
 * schema version 1 and registers the single StatItemCacheBeanDao, and each newSession call builds
 * a StatDaoSession from the master's config map. The nested open helper creates the table when the
 * database file is first created.
 */
package com.ym.ecpark.common.stat.database.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class StatDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StatItemCacheBeanDao.createTable(db, ifNotExists);
    }

    public StatDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which both newSession overloads pass on, so it has to
        // happen here before any session is made.
        registerDaoClass(StatItemCacheBeanDao.class);
    }

    @Override
    public StatDaoSession newSession() {
        // The no-argument form gives each session its own identity scope of cached entities.
        return new StatDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public StatDaoSession newSession(IdentityScopeType type) {
        return new StatDaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class StatOpenHelper extends DatabaseOpenHelper {
        public StatOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate only runs for a new database, so the table cannot
            // already exist.
            createAllTables(db, false);
        }
    }

}
