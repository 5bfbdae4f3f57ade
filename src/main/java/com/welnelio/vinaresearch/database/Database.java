/*
 * Base class that holds one SQLite connection from SQLiteHelper, opened writable at construction.
 * Subclasses share mDatabase and mHelper and get two helpers: clearing a table and checking
 * whether a row exists.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelio.vinaresearch.MyApplication;

public class Database {

    protected SQLiteDatabase mDatabase;
    protected SQLiteHelper mHelper;

    public Database() {
        mHelper = new SQLiteHelper(MyApplication.getAppContext());
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Deletes every row, since a null where clause matches all rows, then closes the connection.
     * Callers must reopen it before using it again.
     */
    public void clearTable(String tableName) {
        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        mDatabase.delete(tableName, null, null);
        mDatabase.close();
    }

    /**
     * whereClause is appended as raw SQL, so it must be a complete condition. Example: "id = 5" on
     * table T gives SELECT 1 FROM T WHERE id = 5 LIMIT 1;. The connection is used as it is and
     * must already be open.
     */
    public boolean isRowExist(String tableName, String whereClause) {
        final String query = "SELECT 1 FROM " + tableName + " WHERE " + whereClause + " LIMIT 1;";

        Cursor cursor = mDatabase.rawQuery(query, null);

        boolean result = cursor != null && cursor.moveToFirst();

        if (cursor != null)
            cursor.close();

        return result;
    }
}
