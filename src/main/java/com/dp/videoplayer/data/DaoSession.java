/*
 * Builds the one DAO this session knows, for VideoLocal, from a shared config map and registers it
 * with the base session so VideoLocal entities resolve to it. clear() empties that DAO's identity
 * scope, dropping its cached entities.
 */
package com.dp.videoplayer.data;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoLocalDaoConfig;

    private final VideoLocalDao videoLocalDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set next does not alter
        // the map's shared entry.
        videoLocalDaoConfig = daoConfigMap.get(VideoLocalDao.class).clone();
        videoLocalDaoConfig.initIdentityScope(type);

        videoLocalDao = new VideoLocalDao(videoLocalDaoConfig, this);

        registerDao(VideoLocal.class, videoLocalDao);
    }
    
    public void clear() {
        videoLocalDaoConfig.getIdentityScope().clear();
    }

    public VideoLocalDao getVideoLocalDao() {
        return videoLocalDao;
    }

}
