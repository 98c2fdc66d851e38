/*
 * Session that owns one StatItemCacheBeanDao, built from the master's configuration and a chosen
 * identity scope. The DAO is created once in the constructor and returned by the getter, so all
 * work through one session shares that DAO and its scope.
 */
package com.ym.ecpark.common.stat.database.dao;

import com.ym.ecpark.common.stat.bean.StatItemCacheBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig statItemCacheBeanDaoConfig;

    private final StatItemCacheBeanDao statItemCacheBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so initIdentityScope changes only this session's copy, leaving
        // DaoMaster's shared config unchanged for later sessions.
        statItemCacheBeanDaoConfig = daoConfigMap.get(StatItemCacheBeanDao.class).clone();
        statItemCacheBeanDaoConfig.initIdentityScope(type);

        statItemCacheBeanDao = new StatItemCacheBeanDao(statItemCacheBeanDaoConfig, this);

        // Registering by entity class lets generic session methods such as insert(entity) find
        // this DAO.
        registerDao(StatItemCacheBean.class, statItemCacheBeanDao);
    }
    
    public StatItemCacheBeanDao getStatItemCacheBeanDao() {
        return statItemCacheBeanDao;
    }

}
