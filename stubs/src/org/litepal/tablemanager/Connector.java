// Stand-in for LitePal's org.litepal.tablemanager.Connector.
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public final class Connector {

    private Connector() {
    }

    public static SQLiteDatabase getDatabase() {
        return LitePal.getDatabase();
    }
}
