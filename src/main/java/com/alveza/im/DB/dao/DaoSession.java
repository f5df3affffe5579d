/*
 * Builds one greenDAO session over an open SQLiteDatabase, holding a DAO each for message, session
 * and user entities. The constructor clones each shared DaoConfig from the map and gives the clone
 * its own identity scope, so the entity caches belong to this session alone. The DAOs are then
 * built on those clones and registered by entity class, so the base session's generic calls reach
 * the right DAO. clear empties the three caches without touching the database.
 */
package com.alveza.im.DB.dao;

import android.database.sqlite.SQLiteDatabase;

import com.alveza.im.DB.entity.MessageEntity;
import com.alveza.im.DB.entity.SessionEntity;
import com.alveza.im.DB.entity.UserEntity;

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

    private final DaoConfig messageDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig userDaoConfig;

    private final MessageDao messageDao;
    private final SessionDao sessionDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes; a missing one makes get
        // return null and the clone call throw.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        messageDao = new MessageDao(messageDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(MessageEntity.class, messageDao);
        registerDao(SessionEntity.class, sessionDao);
        registerDao(UserEntity.class, userDao);
    }

    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        sessionDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
