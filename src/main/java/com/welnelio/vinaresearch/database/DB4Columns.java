/*
 * Stores and reads rows of id, value and two flags, isFamily and isIndividual, in a table the
 * caller names. Each method first reopens the shared mDatabase from mHelper if an earlier call
 * closed it. Each then runs its statement and closes the connection again, so every call stands
 * alone. insert4Columns writes a batch in one transaction and skips ids that isRowExist reports as
 * present. The read methods turn the stored 0/1 flags back into booleans and parse the id column
 * into an int.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.models.FourColumnsModel;
import com.welnelio.vinaresearch.models.KeyValueModel;

import java.util.ArrayList;

public class DB4Columns extends DBKeyValue {

    /**
     * Inserts each model whose id isRowExist does not find in tableName, after emptying the table
     * when isRemoveOld is true; with false, rows already in the table keep their old values even
     * if the list carries new ones for the same id.
     */
    public void insert4Columns(String tableName, ArrayList<FourColumnsModel> fourColumnsData, boolean isRemoveOld) {
        long boundValue;

        // Remove old data
        if (isRemoveOld){
            clearTable(tableName);
        }

        String sql = "INSERT INTO " + tableName + " (id, value, isFamily, isIndividual) VALUES (?, ?, ?, ?);";
        // An earlier call on this object may have closed mDatabase, so it is reopened writable
        // before the statement is compiled.
        if (!this.mDatabase.isOpen()) {
            this.mDatabase = mHelper.getWritableDatabase();
        }
        SQLiteStatement state = this.mDatabase.compileStatement(sql);
        // All inserts share one transaction; endTransaction below commits them only because
        // setTransactionSuccessful runs first, and the connection is closed afterwards.
        this.mDatabase.beginTransaction();
        FourColumnsModel fourColumnsModel;
        for (int i = 0; i < fourColumnsData.size(); i++) {
            fourColumnsModel = fourColumnsData.get(i);
            if (!isRowExist(tableName, "id = " + fourColumnsModel.getId())) {
                // The compiled statement is reused for every row, so its bindings are cleared
                // before new values are bound.
                state.clearBindings();
                boundValue = fourColumnsModel.getId();
                state.bindLong(1, boundValue);
                state.bindString(2, fourColumnsModel.getValue());
                // Booleans are stored as 1 or 0, and the read methods treat only 1 as true.
                boundValue = fourColumnsModel.isFamily()? 1L : 0;
                state.bindLong(3, boundValue);
                boundValue = fourColumnsModel.isIndividual()? 1 : 0;
                state.bindLong(4, boundValue);
                state.execute();
            } else {
                state.clearBindings();
            }
        }
        this.mDatabase.setTransactionSuccessful();
        this.mDatabase.endTransaction();
        this.mDatabase.close();
    }

    @Override
    public FourColumnsModel getValueByID(String tableName, int id) {
        FourColumnsModel result = null;
        String[] cols = new String[]{"id", "value", "isFamily", "isIndividual"};
        String query = "id=" + id;
        if (!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getReadableDatabase();
        }
        Cursor cursor = this.mDatabase.query(tableName, cols, query, null, null, null, null);
        if (cursor.moveToFirst()) {
            result = new FourColumnsModel();
            result.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            result.setValue(cursor.getString(cursor.getColumnIndex("value")));
            result.setIsFamily(cursor.getLong(cursor.getColumnIndex("isFamily")) == 1);
            result.setIsIndividual(cursor.getLong(cursor.getColumnIndex("isIndividual")) == 1);
            cursor.close();
        }
        this.mDatabase.close();

        return result;
    }

    /**
     * Returns the id/value pairs of rows with isFamily=1, in the order the query yields them; when
     * no row matches, the list is empty rather than null.
     */
    public ArrayList<KeyValueModel> selectByFamily(String tableName){
        ArrayList<KeyValueModel> result = new ArrayList<KeyValueModel>();
        KeyValueModel temp;
        String[] cols = new String[]{"id", "value"};
        String query = "isFamily=1";
        if (!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getReadableDatabase();
        }
        Cursor cursor = this.mDatabase.query(tableName, cols, query, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                temp = new KeyValueModel();
                temp.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                temp.setValue(cursor.getString(cursor.getColumnIndex("value")));
                result.add(temp);
            } while (cursor.moveToNext());
            cursor.close();
        }
        this.mDatabase.close();

        return result;
    }

    /**
     * Same query for isIndividual=1, but the result starts as null and is only created when a row
     * is found, so callers get null, not an empty list, when nothing matches.
     */
    public ArrayList<KeyValueModel> selectByIndividual(String tableName){
        KeyValueModel temp;
        String[] cols = new String[]{"id", "value"};
        String query = "isIndividual=1";
        ArrayList<KeyValueModel> result = null;
        if (!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getReadableDatabase();
        }
        Cursor cursor = this.mDatabase.query(tableName, cols, query, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = new ArrayList<>();
            do {
                temp = new KeyValueModel();
                temp.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                temp.setValue(cursor.getString(cursor.getColumnIndex("value")));
                result.add(temp);
            } while (cursor.moveToNext());
            cursor.close();
        }
        this.mDatabase.close();

        return result;
    }

    /**
     * Returns every row with both flags decoded, or null when the table has no rows.
     */
    public ArrayList<FourColumnsModel> selectAllColumns(String tableName){
        ArrayList<FourColumnsModel> result = null;
        FourColumnsModel temp;
        String[] cols = new String[]{"id", "value", "isFamily", "isIndividual"};
        if (!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getReadableDatabase();
        }
        Cursor cursor = this.mDatabase.query(tableName, cols, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = new ArrayList<>();
            do {
                temp = new FourColumnsModel();
                temp.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                temp.setValue(cursor.getString(cursor.getColumnIndex("value")));
                temp.setIsFamily(cursor.getInt(cursor.getColumnIndex("isFamily")) == 1);
                temp.setIsIndividual(cursor.getInt(cursor.getColumnIndex("isIndividual")) == 1);
                result.add(temp);
            } while (cursor.moveToNext());
            cursor.close();
        }
        this.mDatabase.close();

        return result;
    }
}
