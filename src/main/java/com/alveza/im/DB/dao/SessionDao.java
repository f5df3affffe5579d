/*
 * Maps SessionEntity objects to rows of the SESSION table for greenDAO. It creates and drops the
 * table, binds an entity into insert and update statements, and reads cursor rows into new or
 * existing entities. The Properties ordinals, the CREATE TABLE column order, the bind indexes and
 * the cursor offsets all follow one layout, so they must change together. SESSION_KEY is declared
 * UNIQUE, so at most one row can hold a given non-null key.
 */
package com.alveza.im.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alveza.im.DB.entity.SessionEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SESSION".
 */
public class SessionDao extends AbstractDao<SessionEntity, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity SessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal n is its column position, bound at n + 1 and read at offset + n;
         * LatestMsgSendTime, ordinal 6, binds at 7 and reads at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Source = new Property(4, String.class, "source", false, "SOURCE");
        public final static Property LatestMsgData = new Property(5, String.class, "latestMsgData", false, "LATEST_MSG_DATA");
        public final static Property LatestMsgSendTime = new Property(6, String.class, "latestMsgSendTime", false, "LATEST_MSG_SEND_TIME");
        public final static Property LocalUnReadCount = new Property(7, int.class, "localUnReadCount", false, "LOCAL_UN_READ_COUNT");
        public final static Property OfflineUnReadCount = new Property(8, int.class, "offlineUnReadCount", false, "OFFLINE_UN_READ_COUNT");
        /**
         * Declared Integer, not int, so unlike the two counts it can hold null, matching the
         * IS_DELETE column that lacks NOT NULL.
         */
        public final static Property IsDelete = new Property(9, Integer.class, "isDelete", false, "IS_DELETE");
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An insert whose SESSION_KEY equals an existing row's violates the UNIQUE constraint,
        // though SQLite still allows several rows with a NULL key.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_KEY\" TEXT UNIQUE ," + // 1: sessionKey
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"SOURCE\" TEXT," + // 4: source
                "\"LATEST_MSG_DATA\" TEXT," + // 5: latestMsgData
                "\"LATEST_MSG_SEND_TIME\" TEXT," + // 6: latestMsgSendTime
                "\"LOCAL_UN_READ_COUNT\" INTEGER NOT NULL ," + // 7: localUnReadCount
                "\"OFFLINE_UN_READ_COUNT\" INTEGER NOT NULL ," + // 8: offlineUnReadCount
                "\"IS_DELETE\" INTEGER);"); // 9: isDelete
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SessionEntity entity) {
        // Bindings are cleared first because the statement is reused; a null field is then left
        // unbound and stored as NULL, which for _id lets SQLite pick the next id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(5, source);
        }

        String latestMsgData = entity.getLatestMsgData();
        if (latestMsgData != null) {
            stmt.bindString(6, latestMsgData);
        }

        String latestMsgSendTime = entity.getLatestMsgSendTime();
        if (latestMsgSendTime != null) {
            stmt.bindString(7, latestMsgSendTime);
        }
        // The two unread counts are primitives and are always bound, keeping their NOT NULL
        // columns satisfied.
        stmt.bindLong(8, entity.getLocalUnReadCount());
        stmt.bindLong(9, entity.getOfflineUnReadCount());

        // Unlike the counts, isDelete may be null and is then left unbound, so IS_DELETE stores
        // NULL.
        Integer isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindLong(10, isDelete);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so the same reader works when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SessionEntity readEntity(Cursor cursor, int offset) {
        // Every nullable column, including IS_DELETE, is checked with isNull first, so a NULL
        // comes back as null rather than 0; only the two counts are read directly.
        SessionEntity entity = new SessionEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionKey
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // source
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // latestMsgData
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // latestMsgSendTime
                cursor.getInt(offset + 7), // localUnReadCount
                cursor.getInt(offset + 8), // offlineUnReadCount
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // isDelete
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SessionEntity entity, int offset) {
        // Fills an existing entity in place using the same column layout as the constructor path
        // above, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSource(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLatestMsgData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatestMsgSendTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocalUnReadCount(cursor.getInt(offset + 7));
        entity.setOfflineUnReadCount(cursor.getInt(offset + 8));
        entity.setIsDelete(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(SessionEntity entity, long rowId) {
        // rowId is the value SQLite assigned to _id; storing it lets later updates and deletes
        // find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SessionEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true tells the base class the entity is mutable, so it may refill an existing instance
        // through the three-argument readEntity.
        return true;
    }

}
