/*
 * Keeps occupations in the OCCUPATION table, each with a value, its occupation id and the id of
 * the career it belongs to. Every method works on the inherited connection the same way: it
 * reopens the connection when closed and closes it at the end. Inserts skip occupation ids already
 * stored. Reads return KeyValueModel pairs whose id is the occupation id.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.models.KeyValueModel;
import com.welnelio.vinaresearch.models.OccupationModel;

import java.util.ArrayList;

public class DBOccupation extends DB4Columns {

    private static final String TABLE_OCCUPATION = "OCCUPATION";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_CAREER_ID = "career_id";
    private static final String COLUMN_OCCUPATION_ID = "occupation_id";

    /**
     * forceReImport empties the table first. After that, each model is inserted unless its
     * occupation id is already stored, and all inserts share one transaction.
     */
    public void insertOccupations(ArrayList<OccupationModel> data, boolean forceReImport) {
        if (forceReImport) {
            clearTable(TABLE_OCCUPATION);
        }

        // clearTable leaves the connection closed, so after a forced re-import this reopen is what
        // makes the inserts possible.
        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }

        final String query = "INSERT INTO " + TABLE_OCCUPATION
                + " (" + COLUMN_VALUE + ", " + COLUMN_CAREER_ID + ", " + COLUMN_OCCUPATION_ID + ") VALUES (?, ?, ?);";
        SQLiteStatement statement = mDatabase.compileStatement(query);
        mDatabase.beginTransaction();

        OccupationModel model;
        for (int i = 0; i < data.size(); i++) {
            model = data.get(i);

            // Skip occupations whose id is already stored
            boolean exists = isRowExist(TABLE_OCCUPATION, COLUMN_OCCUPATION_ID + " = " + model.getOccupationId());

            // Only occupation_id decides whether a row is a duplicate. Example: with (id 7, career
            // 2) stored, an incoming (id 7, career 4) is not written and the stored row stays
            // unchanged.
            if (!exists) {
                statement.clearBindings();
                statement.bindString(1, model.getValue());
                statement.bindLong(2, model.getCareerId());
                statement.bindLong(3, model.getOccupationId());
                statement.execute();
            } else {
                statement.clearBindings();
            }
        }

        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        mDatabase.close();
    }

    /**
     * Looks up one occupation by its occupation id and returns it as an id/value pair, or null
     * when none matches.
     */
    public KeyValueModel getOccupationById(int id) {
        String[] columns = new String[]{COLUMN_OCCUPATION_ID, COLUMN_VALUE};
        String whereClause = COLUMN_OCCUPATION_ID + "=" + id;

        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getReadableDatabase();
        }

        Cursor cursor = mDatabase.query(TABLE_OCCUPATION, columns, whereClause, null, null, null, null);

        KeyValueModel keyValueModel = null;
        if (cursor.moveToFirst()) {
            keyValueModel = new KeyValueModel();
            keyValueModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_OCCUPATION_ID))));
            keyValueModel.setValue(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)));

            cursor.close();
        }

        mDatabase.close();

        return keyValueModel;
    }

    /**
     * Lists the occupations of one career. Unlike DBKeyValue.selectAllKeyValue, it returns null
     * rather than an empty list when the career has no occupations, so callers must check for
     * null.
     */
    public ArrayList<KeyValueModel> getByCareerId(int careerId) {
        String[] columns = new String[]{COLUMN_OCCUPATION_ID, COLUMN_VALUE};
        String whereClause = COLUMN_CAREER_ID + "=" + careerId;

        if (!mDatabase.isOpen()) {
            mDatabase = mHelper.getReadableDatabase();
        }

        Cursor cursor = mDatabase.query(TABLE_OCCUPATION, columns, whereClause, null, null, null, null);

        // The list is created only once a first row exists, which is why a career with no matches
        // yields null.
        ArrayList<KeyValueModel> keyValueModels = null;
        if (cursor != null && cursor.moveToFirst()) {
            keyValueModels = new ArrayList<>();
            KeyValueModel keyValueModel;
            do {
                keyValueModel = new KeyValueModel();
                keyValueModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_OCCUPATION_ID))));
                keyValueModel.setValue(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)));

                keyValueModels.add(keyValueModel);
            }
            while (cursor.moveToNext());

            cursor.close();
        }

        mDatabase.close();

        return keyValueModels;
    }

}
