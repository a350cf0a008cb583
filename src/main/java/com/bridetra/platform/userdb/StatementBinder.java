package com.bridetra.platform.userdb;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds one value to a compiled statement's parameter; a null text binds SQL NULL.
 */
final class StatementBinder {
    static void bind(SQLiteStatement statement, int index, String value) {
        // SQLiteStatement.bindString rejects null, so null must go through bindNull.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    static void bind(SQLiteStatement statement, int index, long value) {
        // int values such as loginType widen to long here.
        statement.bindLong(index, value);
    }
}
