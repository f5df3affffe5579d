// Stand-in for LitePal's org.litepal.crud.DataSupport: a small ORM over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each model class is a table named by its lower-cased simple name, with an auto "id" column and one
 * column per non-static, non-transient field of a simple type (lower-cased field name). A field named
 * "id" of the model receives the row id.
 */
public class DataSupport {

    private static final String TAG = "DataSupport";

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();
    private static final Map<Class<?>, Field> ID_FIELDS = new HashMap<Class<?>, Field>();
    private static final Set<Class<?>> CREATED = new HashSet<Class<?>>();
    private static SQLiteDatabase createdIn;

    private long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean save() {
        synchronized (DataSupport.class) {
            return doSave();
        }
    }

    private boolean doSave() {
        try {
            Class<?> c = getClass();
            SQLiteDatabase db = database(c);
            ContentValues values = toValues(this);
            if (baseObjId > 0) {
                return db.update(tableName(c), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(tableName(c), null, values);
            if (id == -1) {
                return false;
            }
            assignId(this, id);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /**
     * In this stub a failed row only makes its own save() return false and the batch still
     * commits, unlike LitePal, which rolls back and throws.
     */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database(collection.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(tableName(modelClass), selection(conditions), selectionArgs(conditions));
    }

    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return database(modelClass).update(tableName(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return database(modelClass).update(tableName(modelClass), values, selection(conditions), selectionArgs(conditions));
    }

    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    // ---- helpers shared with ClusterQuery ----

    static String selection(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] selectionArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String selection, String[] args, String orderBy,
                                          String limit) {
        Cursor cursor = database(modelClass).query(tableName(modelClass), null, selection, args, null, null,
                orderBy, limit);
        List<T> result = new ArrayList<T>();
        try {
            List<Field> fields = columns(modelClass);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(columnName(f));
                    if (i >= 0) {
                        f.set(model, read(cursor, i, f.getType()));
                    }
                }
                if (model instanceof DataSupport && idIndex >= 0) {
                    assignId((DataSupport) model, cursor.getLong(idIndex));
                }
                result.add(model);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Opens the database and creates the table of the model class, or adds its missing columns. */
    static synchronized SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != createdIn) {
            CREATED.clear();
            createdIn = db;
        }
        if (CREATED.add(modelClass)) {
            String table = tableName(modelClass);
            List<Field> fields = columns(modelClass);
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (id integer primary key autoincrement");
            for (Field f : fields) {
                sql.append(", ").append(columnName(f)).append(' ').append(columnType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<String>();
            Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
            try {
                int nameIndex = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                c.close();
            }
            for (Field f : fields) {
                if (!existing.contains(columnName(f))) {
                    db.execSQL("alter table " + table + " add column " + columnName(f) + " " + columnType(f.getType()));
                }
            }
        }
        return db;
    }

    /**
     * Fields that are not numbers, booleans or Strings get no column in this stub and are skipped
     * without notice, whereas LitePal maps associations to other models.
     */
    private static synchronized List<Field> columns(Class<?> modelClass) {
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || columnType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                String name = columnName(f);
                if (name.equals("id") || name.equals("_id")) {
                    if (!ID_FIELDS.containsKey(modelClass)
                            && (f.getType() == long.class || f.getType() == int.class
                            || f.getType() == Long.class || f.getType() == Integer.class)) {
                        ID_FIELDS.put(modelClass, f);
                    }
                    continue;
                }
                if (names.add(name)) {
                    fields.add(f);
                }
            }
        }
        COLUMNS.put(modelClass, fields);
        return fields;
    }

    private static String columnName(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class) {
            return "text";
        }
        return null;
    }

    private static ContentValues toValues(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = columnName(f);
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Integer) {
                    values.put(name, (Integer) v);
                } else if (v instanceof Short) {
                    values.put(name, (Short) v);
                } else if (v instanceof Byte) {
                    values.put(name, (Byte) v);
                } else if (v instanceof Double) {
                    values.put(name, (Double) v);
                } else if (v instanceof Float) {
                    values.put(name, (Float) v);
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        boolean primitive = type.isPrimitive();
        if (c.isNull(i) && !primitive) {
            return null;
        }
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == short.class || type == Short.class) return c.getShort(i);
        if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        if (type == boolean.class || type == Boolean.class) {
            String s = c.getString(i);
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return c.getString(i);
    }

    private static void assignId(DataSupport model, long id) {
        model.baseObjId = id;
        Field f = ID_FIELDS.get(model.getClass());
        if (f == null) {
            return;
        }
        try {
            if (f.getType() == long.class || f.getType() == Long.class) {
                f.set(model, id);
            } else {
                f.set(model, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> c = modelClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + modelClass.getName(), e);
        }
    }
}
