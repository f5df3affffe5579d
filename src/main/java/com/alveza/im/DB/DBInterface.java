/*
 * Keeps one shared database helper per logged-in account, opening a file named from the login id,
 * and offers synchronized queries and upserts for the user, session and message tables. initDbHelp
 * must run before any data call. Each data method goes through openReadableDb or openWritableDb,
 * and both throw if no helper is open. All but batchInsertOrUpdateSession catch that and any other
 * exception, print the stack trace, and return null or 0 or write nothing. Upserts look up an
 * existing row by a natural key and copy its primary key onto the incoming entity, so
 * insertOrReplace overwrites that row instead of adding a duplicate.
 */
package com.alveza.im.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alveza.im.DB.dao.DaoMaster;
import com.alveza.im.DB.dao.DaoSession;
import com.alveza.im.DB.dao.MessageDao;
import com.alveza.im.DB.dao.SessionDao;
import com.alveza.im.DB.dao.UserDao;
import com.alveza.im.DB.entity.MessageEntity;
import com.alveza.im.DB.entity.SessionEntity;
import com.alveza.im.DB.entity.UserEntity;
import com.alveza.im.LogWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * DB接口类，减少多处调用耦合，统一管理
 * statement:
 * 查询方法是同步方法，需要在后台线程调用，不可在主线程调用
 */
public class DBInterface {
    /**
     * Lazily created shared instance, assigned once by instance() under the class lock.
     */
    private static DBInterface dbInterface = null;
    /**
     * Null before initDbHelp and after close(); isInitOk checks this before any access.
     */
    private DaoMaster.DevOpenHelper openHelper;
    private Context context = null;
    /**
     * Account the current helper was opened for; initDbHelp compares it to decide whether to
     * reopen.
     */
    private String loginUserId = null;

    private DBInterface() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static DBInterface instance() {
        if (dbInterface == null) {
            synchronized (DBInterface.class) {
                if (dbInterface == null) {
                    dbInterface = new DBInterface();
                }
            }
        }
        return dbInterface;
    }

    /**
     * 关闭db，并清除当前登入信息
     */
    public void close() {
        // Does nothing when never initialized or already closed, so repeated close() calls are
        // harmless.
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
            context = null;
            loginUserId = null;
        }
    }

    /**
     * 初始化DbHelp.相同用户登入，可以忽略多次Init
     *
     * @param ctx
     * @param loginId 数据库 里面存储的loginId，用来区分多账号登入时候的数据区分。
     *                没有loginId 就不能查询数据库。
     */
    public void initDbHelp(Context ctx, String loginId) {
        // A null context or empty login id is logged and rejected, since without a login id there
        // is no per-account file to open.
        if (ctx == null || TextUtils.isEmpty(loginId)) {
            LogWrapper.d(loginId);
            throw new RuntimeException("#DBInterface# init DB exception!");
        }

        // Reopens only when the context or account differs, so a repeat login keeps the current
        // helper; close() runs first so the previous account's helper is released before being
        // replaced.
        if (context != ctx || !loginUserId.equals(loginId)) {//相同的登入用户一次启动多次登入
            close();
            context = ctx;
            loginUserId = loginId;
            // 自定义db name
            String DBName = "im_" + loginId + ".db";
            openHelper = new DaoMaster.DevOpenHelper(ctx, DBName, null);
        }
    }

    /**
     * Builds a new DaoMaster and session on every call and caches neither, so each public method
     * works with its own session.
     */
    private DaoSession openReadableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * Same as openReadableDb but over the writable database, which the upserts and getSession use.
     */
    private DaoSession openWritableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * Guard run before every database access; most callers catch its exception and return null or
     * 0 instead.
     */
    private void isInitOk() {
        if (openHelper == null) {
            throw new RuntimeException("DBInterface#isInit not success or start,cause by openHelper is null");
        }
    }

    //-----------------UserEntity---------------------

    public synchronized UserEntity getByUserSsoid(String ssoid) {
        // Returns the one user with this ssoid. It returns null when none matches, before init, or
        // when the query fails, including unique() throwing because several rows match.
        UserEntity entity = null;
        try {
            UserDao dao = openReadableDb().getUserDao();
            entity = dao.queryBuilder().where(UserDao.Properties.Ssoid.eq(ssoid)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public synchronized UserEntity getByContactUuid(String uuid) {
        // Same lookup as getByUserSsoid, keyed by contact uuid.
        UserEntity entity = null;
        try {
            UserDao dao = openReadableDb().getUserDao();
            entity = dao.queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * 插入或者替换数据
     *
     * @param userEntity
     */
    public synchronized void insertOrUpdateUser(UserEntity userEntity) {
        try {
            UserDao dao = openWritableDb().getUserDao();
            // Reusing the id of a stored row with the same uuid makes insertOrReplace overwrite it
            // rather than insert a second row for that uuid.
            UserEntity entity = dao.queryBuilder().where(UserDao.Properties.Uuid.eq(userEntity.getUuid())).unique();
            if (entity != null) {
                userEntity.setId(entity.getId()); //保持分配的主键id
            }
            dao.insertOrReplace(userEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-----------------SessionEntity---------------------

    /**
     * 按照时间倒序排列的聊天记录
     *
     * @return
     */
    public synchronized List<SessionEntity> loadAllSession(int limit) {
        // At most limit sessions, newest LatestMsgSendTime first; null on failure or before init.
        List<SessionEntity> list = null;
        try {
            SessionDao dao = openReadableDb().getSessionDao();
            list = dao.queryBuilder().orderDesc(SessionDao.Properties.LatestMsgSendTime).limit(limit).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //插入或者替换 聊天 list 的数据
    public synchronized void batchInsertOrUpdateSession(List<SessionEntity> entityList) {
        // An empty list skips opening the database. There is no try/catch here, so a missing init
        // or a failed write propagates to the caller.
        if (entityList.size() > 0) {
            SessionDao dao = openWritableDb().getSessionDao();
            // All entities are written in one transaction, so the batch is stored together or not
            // at all.
            dao.insertOrReplaceInTx(entityList);//在一次性事物
        }
    }

    /**
     * 插入或者替换数据
     *
     * @param sessionEntity
     */
    public synchronized void insertOrUpdateSession(SessionEntity sessionEntity, boolean update) {
        try {
            // Upsert keyed by session key; a null isDelete defaults to 0 before anything is
            // written.
            if (sessionEntity.getIsDelete() == null) {
                sessionEntity.setIsDelete(0);
            }

            SessionDao dao = openWritableDb().getSessionDao();
            SessionEntity entity = dao.queryBuilder().where(SessionDao.Properties.SessionKey.eq(sessionEntity.getSessionKey())).unique();
            // Starts true, so new sessions and overwrite mode (update true) are always written.
            boolean isupdate = true;
            if (entity != null) {
                sessionEntity.setId(entity.getId());
                if (update) {
                    // in overwrite mode
                    // do nothing
                } else {
                    // Without overwrite mode, a stored session newer than the incoming one wins.
                    // If the stored time is 2000 ms later, diff is 2000 > 0 and the incoming
                    // entity is dropped; equal times give 0 and it is written.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // If either time is null or fails to parse against this pattern, the exception
                    // is swallowed and isupdate stays true, so the entity is written.
                    try {
                        Date d1 = sdf.parse(entity.getLatestMsgSendTime());
                        Date d2 = sdf.parse(sessionEntity.getLatestMsgSendTime());
                        long diff = d1.getTime() - d2.getTime();
                        if (diff > 0L) {
                            isupdate = false; // don't save the present message. [db's time > now's time]
                        }
                    } catch (Exception e) {
                    }
                }
            } else { // no exist [reset the isDelete]
                // A session with no stored row is always written with isDelete 0, whatever the
                // caller set.
                sessionEntity.setIsDelete(0);
            }
            if (isupdate) {
                dao.insertOrReplace(sessionEntity);  // will add if needed
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 得到聊天记录的数量
     *
     * @return
     */
    public synchronized long getSessionCount() {
        // Count of all session rows; 0 before init or on failure.
        long count = 0;
        try {
            SessionDao dao = openReadableDb().getSessionDao();
            count = dao.queryBuilder().count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获得单个聊天记录的属性
     *
     * @param uuid
     * @return
     */
    public synchronized SessionEntity getSession(String uuid) {
        // Looks up the session whose session key equals the argument; null if none matches or on
        // failure.
        SessionEntity entity = null;
        try {
            SessionDao dao = openWritableDb().getSessionDao();
            entity = dao.queryBuilder().where(SessionDao.Properties.SessionKey.eq(uuid)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    //-----------------MessageEntity---------------------

    /**
     * 获得聊天用户的历史信息
     * @param sessionId 聊天用户对应的id
     * @param offset 查询偏移量
     * @param count 每次分页的数量
     * @return
     */
    public synchronized List<MessageEntity> getHistoryMsg(String sessionId, int offset, int count) {
        // One page of a session's messages, newest SendTime first: offset 20 with count 10 yields
        // the 21st to 30th newest.
        List<MessageEntity> list = null;
        try {
            MessageDao dao = openReadableDb().getMessageDao();
            list = dao.queryBuilder()
                    .where(MessageDao.Properties.SessionKey.eq(sessionId))
                    .orderDesc(MessageDao.Properties.SendTime).offset(offset).limit(count)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获得全部信息
     *
     * @return
     */
    public synchronized List<MessageEntity> loadAllMessage() {
        // Every message row, unfiltered and unordered; null on failure.
        List<MessageEntity> list = null;
        try {
            MessageDao dao = openReadableDb().getMessageDao();
            list = dao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 插入或者替换 message
     *
     * @param message
     */
    public synchronized void insertOrUpdateMessage(MessageEntity message) {
        try {
            MessageDao dao = openWritableDb().getMessageDao();
            // Upsert keyed by session key plus send time; a matching row's id is reused so it is
            // overwritten.
            MessageEntity entity = dao.queryBuilder().where(
                    MessageDao.Properties.SessionKey.eq(message.getSessionKey()),
                    MessageDao.Properties.SendTime.eq(message.getSendTime())).unique();

            if (entity != null) {
                message.setId(entity.getId());//保持分配的主键id
            }
            dao.insertOrReplace(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertOrUpdateMessageByOldTime(MessageEntity message, String oldSendTime ) {
        try {
            MessageDao dao = openWritableDb().getMessageDao();
            // Finds the stored row by oldSendTime, so a message whose send time changed replaces
            // its earlier row; if no row has oldSendTime a new one is inserted.
            MessageEntity entity = dao.queryBuilder().where(
                    MessageDao.Properties.SessionKey.eq(message.getSessionKey()),
                    MessageDao.Properties.SendTime.eq(oldSendTime)).unique();

            if (entity != null) {
                message.setId(entity.getId());//保持分配的主键id
            }
            dao.insertOrReplace(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得聊天记录的数量
     *
     * @param uuid
     * @return
     */
    public synchronized long getMsgCount(String uuid) {
        // Number of messages stored under this session key; 0 before init or on failure.
        long count = 0;
        try {
            MessageDao dao = openReadableDb().getMessageDao();
            count = dao.queryBuilder().where(MessageDao.Properties.SessionKey.eq(uuid)).count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * 获得单个消息
     *
     * @param uuid
     * @param sendTime
     * @return
     */
    public synchronized MessageEntity getMsg(String uuid, String sendTime) {
        // The single message with this session key and send time; null if none, several, or on
        // failure.
        MessageEntity entity = null;
        try {
            MessageDao dao = openReadableDb().getMessageDao();
            entity = dao.queryBuilder().where(MessageDao.Properties.SessionKey.eq(uuid),
                    MessageDao.Properties.SendTime.eq(sendTime)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
