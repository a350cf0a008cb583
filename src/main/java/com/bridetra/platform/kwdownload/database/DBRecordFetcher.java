package com.bridetra.platform.kwdownload.database;

import android.database.Cursor;

/**
 * Sees each row of the download list as it is read, on its cursor.
 */
public interface DBRecordFetcher {
    /**
     * Reads the row the cursor is on; the caller moves the cursor between rows.
     */
    void fetch(Cursor cursor);
}
