/*
 * Stores and reads id/value pairs in any two-column table named by the caller, using the
 * connection kept by Database. Each public method reopens the connection if an earlier call closed
 * it, does its work, and closes it again, so calls can follow one another in any order. Lookups by
 * id or by value return the first matching row or null. Insert skips ids already present, so
 * importing the same list twice adds nothing.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.models.KeyValueModel;

import java.util.ArrayList;

public class DBKeyValue extends Database {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_VALUE = "value";

    /**
     * With forceReImport the table is emptied first. Either way, each model whose id is not yet in
     * the table is inserted, and all inserts share one transaction committed after the loop.
     */
    public void insert(String tableName, ArrayList<KeyValueModel> data, boolean forceReImport) {
        if (forceReImport) {
            clearTable(tableName);
        }

        final String query = "INSERT INTO " + tableName + " (" + COLUMN_ID + ", " + COLUMN_VALUE + ") VALUES (?, ?);";
        // clearTable, like every earlier method, closes the connection, so it is reopened writable
        // before the statement is compiled.
        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }

        SQLiteStatement statement = mDatabase.compileStatement(query);
        mDatabase.beginTransaction();
        KeyValueModel model;
        for (int i = 0; i < data.size(); i++) {
            model = data.get(i);

            // The check runs on the same connection inside the open transaction, so a repeated id
            // from this same batch is skipped too. Example: ids 3, 5, 3 insert only rows 3 and 5.
            boolean exists = isRowExist(tableName, COLUMN_ID + " = " + model.getId());
            if (!exists) {

                statement.clearBindings();

                statement.bindLong(1, model.getId());
                statement.bindString(2, model.getValue());

                statement.execute();
            } else {
                statement.clearBindings();
            }
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        // Closing here means the next call on this object must reopen the connection, which the
        // other methods do through their isOpen checks.
        mDatabase.close();

    }


    /**
     * Returns the row whose id column equals id, built from the first result row, or null when no
     * row matches.
     */
    public KeyValueModel getValueByID(String tableName, int id) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_VALUE};
        String whereClause = COLUMN_ID + "=" + id;

        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getReadableDatabase();
        }

        Cursor cursor = mDatabase.query(tableName, columns, whereClause, null, null, null, null);

        KeyValueModel keyValueModel = null;
        if (cursor.moveToFirst()) {
            keyValueModel = new KeyValueModel();
            // The id is read as text and parsed, so the stored id must be text that
            // Integer.parseInt accepts.
            keyValueModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ID))));
            keyValueModel.setValue(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)));

            cursor.close();
        }

        mDatabase.close();

        return keyValueModel;
    }

    /**
     * value is bound as a LIKE pattern, so % and _ in it act as wildcards and SQLite ignores case
     * for ASCII letters. Only the first matching row is returned, or null.
     */
    public KeyValueModel getByValue(String tableName, String value) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_VALUE};
        String whereClause = COLUMN_VALUE + " LIKE ?";

        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getReadableDatabase();
        }

        Cursor cursor = mDatabase.query(tableName, columns, whereClause, new String[]{value}, null, null, null);

        KeyValueModel keyValueModel = null;
        if (cursor.moveToFirst()) {
            keyValueModel = new KeyValueModel();
            keyValueModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ID))));
            keyValueModel.setValue(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)));

            cursor.close();
        }

        mDatabase.close();

        return keyValueModel;
    }

    /**
     * Reads every row of the table into a new list, which is empty rather than null when the table
     * has no rows.
     */
    public ArrayList<KeyValueModel> selectAllKeyValue(String tableName, String[] columns) {
        ArrayList<KeyValueModel> arrayList = new ArrayList<>();
        // Passing null selects the id and value columns. A custom array must still contain both,
        // since the loop reads each row by those two names.
        columns = columns == null ? new String[]{COLUMN_ID, COLUMN_VALUE} : columns;

        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getReadableDatabase();
        }
        Cursor cursor = mDatabase.query(tableName, columns, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            KeyValueModel keyValueModel;
            do {
                keyValueModel = new KeyValueModel();
                keyValueModel.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex(COLUMN_ID))));
                keyValueModel.setValue(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)));
                arrayList.add(keyValueModel);
            }
            while (cursor.moveToNext());

            cursor.close();
        }

        mDatabase.close();
        return arrayList;
    }

    /**
     * Answers whether tableName is listed in sqlite_master. With openDb false it uses mDatabase as
     * it is, so the caller must already have it open; with openDb true it first makes sure a
     * read-only connection is open.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        if (openDb) {
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mHelper.getReadableDatabase();
            }

            if (!mDatabase.isReadOnly()) {
                // Opening new database in read only mode
                mDatabase.close();
                mDatabase = mHelper.getReadableDatabase();
            }
        }

        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
