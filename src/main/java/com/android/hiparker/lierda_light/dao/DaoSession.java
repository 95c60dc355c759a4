/*
 * Builds the DAOs for one session. It clones each config that DaoMaster registered and gives the
 * clone this session's identity scope, so the cache belongs to this session and not to others made
 * from the same DaoMaster.
 */
package com.android.hiparker.lierda_light.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig groupsDaoConfig;
    private final DaoConfig lightDaoConfig;

    private final GroupsDao groupsDao;
    private final LightDao lightDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        lightDaoConfig = daoConfigMap.get(LightDao.class).clone();
        lightDaoConfig.initIdentityScope(type);

        groupsDao = new GroupsDao(groupsDaoConfig, this);
        lightDao = new LightDao(lightDaoConfig, this);

        registerDao(Groups.class, groupsDao);
        // LightDao is registered under LightTemp, the entity class it maps, which is the key the
        // session's entity-level calls look up.
        registerDao(LightTemp.class, lightDao);
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public LightDao getLightDao() {
        return lightDao;
    }

}
