/*
 * Maps UserEntity objects to rows of the USER table for greenDAO. It creates and drops the table,
 * binds an entity's twelve fields into insert and update statements, and reads cursor rows into
 * new or existing entities. The Properties ordinals, the CREATE TABLE column order, the bind
 * indexes and the cursor offsets follow one layout and must be changed together. UUID is declared
 * UNIQUE, so no two rows can share a non-null uuid, and the _id that SQLite assigns is written
 * back into the entity after an insert.
 */
package com.alveza.im.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alveza.im.DB.entity.UserEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the column position, bound at n + 1 and read at offset + n; CityName,
         * ordinal 10, binds at 11 and reads at offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Ssoid = new Property(2, String.class, "ssoid", false, "SSOID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Message = new Property(7, String.class, "message", false, "MESSAGE");
        public final static Property OpenId = new Property(8, String.class, "openId", false, "OPEN_ID");
        /**
         * CityId is the only int field here; every other property besides the key is a String.
         */
        public final static Property CityId = new Property(9, int.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(10, String.class, "cityName", false, "CITY_NAME");
        public final static Property UpdateAt = new Property(11, String.class, "updateAt", false, "UPDATE_AT");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An insert whose UUID equals an existing row's violates the UNIQUE constraint, though
        // SQLite still allows several rows with a NULL uuid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT UNIQUE ," + // 1: uuid
                "\"SSOID\" TEXT," + // 2: ssoid
                "\"NAME\" TEXT," + // 3: name
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"SOURCE\" TEXT," + // 5: source
                "\"EMAIL\" TEXT," + // 6: email
                "\"MESSAGE\" TEXT," + // 7: message
                "\"OPEN_ID\" TEXT," + // 8: openId
                "\"CITY_ID\" INTEGER NOT NULL ," + // 9: cityId
                "\"CITY_NAME\" TEXT," + // 10: cityName
                "\"UPDATE_AT\" TEXT);"); // 11: updateAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // Bindings are cleared first because the statement is reused; a null field is then left
        // unbound and stored as NULL, which for _id lets SQLite pick the next id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String ssoid = entity.getSsoid();
        if (ssoid != null) {
            stmt.bindString(3, ssoid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(8, message);
        }

        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(9, openId);
        }
        // cityId is a primitive and is always bound, keeping CITY_ID's NOT NULL constraint
        // satisfied, while the string bindings around it skip nulls.
        stmt.bindLong(10, entity.getCityId());

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(11, cityName);
        }

        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(12, updateAt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so the same reader works when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // Every column except CITY_ID is checked with isNull first, so a NULL id becomes null
        // rather than 0; CITY_ID is read directly because it is declared NOT NULL.
        UserEntity entity = new UserEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssoid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // message
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // openId
                cursor.getInt(offset + 9), // cityId
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cityName
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // updateAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Fills an existing entity in place using the same column layout as the constructor path
        // above, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSsoid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOpenId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCityId(cursor.getInt(offset + 9));
        entity.setCityName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateAt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // rowId is the value SQLite assigned to _id; storing it lets later updates and deletes
        // find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserEntity entity) {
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
