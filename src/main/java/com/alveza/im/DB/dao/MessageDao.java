/*
 * Maps MessageEntity objects to rows of the MESSAGE table for greenDAO. It creates and drops the
 * table, binds an entity's fields into insert and update statements, and reads rows back from a
 * cursor into either a new entity or an existing one. The Properties ordinals, the CREATE TABLE
 * column order, the bind indexes and the cursor offsets share one layout, so a column that is
 * added or moved must change all four together. After an insert, the row id SQLite assigns is
 * written back into the entity.
 */
package com.alveza.im.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alveza.im.DB.entity.MessageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<MessageEntity, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity MessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n of each property is the column's position: it is bound at index n + 1 and read
         * at cursor offset + n, so SendTime, ordinal 5, binds at 6 and reads at offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property SendId = new Property(2, String.class, "sendId", false, "SEND_ID");
        public final static Property ReceiveId = new Property(3, String.class, "receiveId", false, "RECEIVE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property SendTime = new Property(5, String.class, "sendTime", false, "SEND_TIME");
        public final static Property MsgType = new Property(6, int.class, "msgType", false, "MSG_TYPE");
        public final static Property DisplayType = new Property(7, int.class, "displayType", false, "DISPLAY_TYPE");
        public final static Property SendStatus = new Property(8, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_KEY\" TEXT," + // 1: sessionKey
                "\"SEND_ID\" TEXT," + // 2: sendId
                "\"RECEIVE_ID\" TEXT," + // 3: receiveId
                "\"CONTENT\" TEXT," + // 4: content
                "\"SEND_TIME\" TEXT," + // 5: sendTime
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 6: msgType
                "\"DISPLAY_TYPE\" INTEGER NOT NULL ," + // 7: displayType
                "\"SEND_STATUS\" INTEGER NOT NULL ," + // 8: sendStatus
                "\"STATUS\" INTEGER NOT NULL );"); // 9: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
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

        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(3, sendId);
        }

        String receiveId = entity.getReceiveId();
        if (receiveId != null) {
            stmt.bindString(4, receiveId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindString(6, sendTime);
        }
        // The four int fields are primitives and are always bound, which keeps their NOT NULL
        // columns satisfied.
        stmt.bindLong(7, entity.getMsgType());
        stmt.bindLong(8, entity.getDisplayType());
        stmt.bindLong(9, entity.getSendStatus());
        stmt.bindLong(10, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so the same reader works when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        // Columns that may be NULL are checked with isNull first, so a NULL id comes back as null
        // rather than 0; the NOT NULL int columns are read directly.
        MessageEntity entity = new MessageEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionKey
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sendId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // receiveId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sendTime
                cursor.getInt(offset + 6), // msgType
                cursor.getInt(offset + 7), // displayType
                cursor.getInt(offset + 8), // sendStatus
                cursor.getInt(offset + 9) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // Fills an existing entity in place using the same column layout as the constructor path
        // above, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceiveId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgType(cursor.getInt(offset + 6));
        entity.setDisplayType(cursor.getInt(offset + 7));
        entity.setSendStatus(cursor.getInt(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // rowId is the value SQLite assigned to _id; storing it lets later updates and deletes
        // find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageEntity entity) {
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
