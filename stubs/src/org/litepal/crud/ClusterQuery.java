// Stand-in for LitePal's org.litepal.crud.ClusterQuery: where(...).order(...).limit(...).offset(...) chains.
package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

public class ClusterQuery {

    private final String selection;
    private final String[] args;
    private String orderBy;
    private int limit = -1;
    private int offset = -1;

    ClusterQuery(String[] conditions) {
        selection = DataSupport.selection(conditions);
        args = DataSupport.selectionArgs(conditions);
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limitClause = null;
        if (offset > 0) {
            limitClause = offset + "," + (limit >= 0 ? limit : Integer.MAX_VALUE);
        } else if (limit >= 0) {
            limitClause = String.valueOf(limit);
        }
        return DataSupport.query(modelClass, selection, args, orderBy, limitClause);
    }

    public int count(Class<?> modelClass) {
        synchronized (DataSupport.class) {
            return (int) DatabaseUtils.queryNumEntries(DataSupport.database(modelClass),
                    DataSupport.tableName(modelClass), selection, args);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        synchronized (DataSupport.class) {
            String sql = "select sum(" + columnName + ") from " + DataSupport.tableName(modelClass)
                    + (selection == null ? "" : " where " + selection);
            Cursor c = DataSupport.database(modelClass).rawQuery(sql, args);
            try {
                c.moveToFirst();
                Object value;
                if (columnType == int.class || columnType == Integer.class) {
                    value = c.getInt(0);
                } else if (columnType == float.class || columnType == Float.class) {
                    value = c.getFloat(0);
                } else if (columnType == double.class || columnType == Double.class) {
                    value = c.getDouble(0);
                } else {
                    value = c.getLong(0);
                }
                return (T) value;
            } finally {
                c.close();
            }
        }
    }
}
