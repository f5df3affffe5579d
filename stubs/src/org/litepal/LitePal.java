// Stand-in for LitePal's org.litepal.LitePal: holds the Context and opens the one SQLite file (name from assets/litepal.xml).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LitePal {

    private static final String DEFAULT_DB = "morning";

    private static Context context;
    private static SQLiteDatabase database;

    private LitePal() {
    }

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (database != null && database.isOpen()) database.close();
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            database = context.openOrCreateDatabase(dbName(), Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /**
     * Falls back to a fixed name when litepal.xml is missing or has no dbname, where LitePal
     * throws; version and mapping settings in the file are ignored.
     */
    private static String dbName() {
        String name = DEFAULT_DB;
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(out.toByteArray(), "UTF-8"));
            if (m.find()) name = m.group(1).trim();
        } catch (IOException ignored) {
        }
        return name.endsWith(".db") ? name : name + ".db";
    }
}
