/*
 * Builds one session per call that owns its own StatItemCacheBeanDao. The constructor copies the
 * master's shared DaoConfig, gives the copy the requested identity scope, builds the DAO on it and
 * registers it, so generic session operations on StatItemCacheBean go to that DAO.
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
 * @see AbstractDaoSession
 */
public class StatDaoSession extends AbstractDaoSession {

    private final DaoConfig statItemCacheBeanDaoConfig;

    private final StatItemCacheBeanDao statItemCacheBeanDao;

    public StatDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next on this session's copy, not on the master's
        // shared config; the map must hold the DAO class, which StatDaoMaster registers in its
        // constructor.
        statItemCacheBeanDaoConfig = daoConfigMap.get(StatItemCacheBeanDao.class).clone();
        statItemCacheBeanDaoConfig.initIdentityScope(type);

        statItemCacheBeanDao = new StatItemCacheBeanDao(statItemCacheBeanDaoConfig, this);

        registerDao(StatItemCacheBean.class, statItemCacheBeanDao);
    }

    public StatItemCacheBeanDao getStatItemCacheBeanDao() {
        return statItemCacheBeanDao;
    }

}
