/*
 * Caches news categories in the CATEGORY table. insert empties the table, then writes the list in
 * one transaction and skips any CategoryID that isRowExist reports. getData returns the rows
 * sorted by CategoryID ascending and parses the stored text back into ints.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.pojo.NewsCategory;

import java.util.ArrayList;

public class DBCategoryData extends Database {

    public void insert(ArrayList<NewsCategory> list) {
        String sql = "INSERT INTO CATEGORY (CategoryID, CategoryName, CategorySize) VALUES (?, ?, ?);";
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        // removeData uses mDatabase as it is, so it must run after the open check above.
        this.removeData();
        SQLiteStatement state = this.mDatabase.compileStatement(sql);
        this.mDatabase.beginTransaction();

        for(int i = 0; i < list.size(); ++i) {
            NewsCategory item = list.get(i);
            if(!this.isRowExist("CATEGORY", "CategoryID = " + item.getId())) {
                state.clearBindings();
                state.bindLong(1, item.getId());
                state.bindString(2, item.getName());
                // CategorySize is bound as a string; getData turns it back into an int with
                // Integer.parseInt.
                state.bindString(3, String.valueOf(item.getSize()));
                state.execute();
            } else {
                state.clearBindings();
            }
        }

        this.mDatabase.setTransactionSuccessful();
        this.mDatabase.endTransaction();
        this.mDatabase.close();
    }

    /**
     * The connection is reopened if needed but not closed after reading.
     */
    public ArrayList<NewsCategory> getData() {
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        ArrayList<NewsCategory> res = new ArrayList<>();
        String query = "SELECT * FROM CATEGORY ORDER BY CategoryID ASC";
        Cursor cursor = this.mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                NewsCategory item = new NewsCategory();
                item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));
                item.setName(cursor.getString(cursor.getColumnIndex("CategoryName")));
                item.setSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategorySize"))));
                res.add(item);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return res;
    }

    /**
     * Deletes every category row and returns true only when at least one row was removed; it does
     * not reopen mDatabase itself.
     */
    public boolean removeData() {
        return this.mDatabase.delete("CATEGORY", null, null) != 0;
    }
}
