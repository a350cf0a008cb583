package com.bridetra.platform.kwdownload.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Database Helper类
 * 
 */

public abstract class BaseDatabase extends SQLiteOpenHelper {
    public BaseDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLite's escape char is '/', to use '/'(ASCII 0x2F) as a char, we must
     * escape it (use '//')
     */
    public String rectifySqliteEscapeChar(String sql) {
        // A null or empty input returns "" rather than null.
        if (TextUtils.isEmpty(sql)) {
            return "";
        }
        // "/" must be replaced first. Otherwise the slashes added before the other characters
        // would be doubled again. For example, "a_b" becomes "a/_b", and "it's" becomes "it''s".
        String newSql = sql.replace("/", "//").replace("'", "''")
                .replace("[", "/[").replace("]", "/]").replace("%", "/%")
                .replace("&", "/&").replace("_", "/_").replace("(", "/(")
                .replace(")", "/)");
        return newSql;
    }

    /**
     * 向table添加列
     */
    public void addColumn(SQLiteDatabase db, String table, String name,
            String colum) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + name + " "
                + colum;
        db.execSQL(sql);
    }

    /**
     * Never returns null; throws if the database cannot be opened. Otherwise it retries every 5 ms,
     * swallowing exceptions and interrupts, until it has a database that the calling thread does
     * not hold locked. Once opened, the same database object is reused across retries.
     */
    public synchronized SQLiteDatabase getReadableDB() {
        SQLiteDatabase db = null;
        while (true) {
            try {
                if (db == null) {
                    db = getReadableDatabase();
                }
                if (!db.isDbLockedByCurrentThread()) {
                    return db;
                }
            } catch (RuntimeException e) {
                if (db == null) {
                    throw e;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Same retry loop as getReadableDB. Both methods are synchronized on this helper, so while one
     * waits, every other caller of either method waits too.
     */
    public synchronized SQLiteDatabase getWritableDB() {
        SQLiteDatabase db = null;
        while (true) {
            try {
                if (db == null) {
                    db = getWritableDatabase();
                }
                if (!db.isDbLockedByCurrentThread()) {
                    return db;
                }
            } catch (RuntimeException e) {
                if (db == null) {
                    throw e;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Result codes returned by the write methods of subclasses.
     */
    public static final int DB_FAILED = -1;
    public static final int DB_EXCEPTION = -2;
    public static final int DB_SUCCESS = 0;

}
