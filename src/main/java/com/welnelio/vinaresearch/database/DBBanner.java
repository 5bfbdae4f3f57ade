/*
 * Caches a list of banners in the BANNER table and reads it back in slices. insert deletes every
 * old row, then writes the new list in one transaction. It numbers the rows 1, 2, 3 by list
 * position, ignoring any id the banner carries, and stamps each row with SQLite's datetime().
 * getData returns a slice ordered by that timestamp.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.pojo.Banner;

import java.util.ArrayList;

public class DBBanner extends Database {

    public void insert(ArrayList<Banner> banners) {
        // Old rows are deleted first, the connection opened again if an earlier call closed it.
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }
        this.mDatabase.delete("BANNER", null, null);

        // datetime() is evaluated by SQLite when each row is written, giving a UTC "YYYY-MM-DD
        // HH:MM:SS" text that getData sorts by.
        String sql = "INSERT INTO BANNER (id, name, image, link, created_date) VALUES (?, ?, ?, ?, datetime());";
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        SQLiteStatement state = this.mDatabase.compileStatement(sql);
        this.mDatabase.beginTransaction();

        for(int i = 0; i < banners.size(); ++i) {
            Banner item = banners.get(i);
            // After the delete above no position id is taken.
            if(!this.isRowExist("BANNER", "id = " + (i + 1))) {
                state.clearBindings();
                // The id is the 1-based list position: the third banner in the list is stored with
                // id 3.
                state.bindLong(1, i + 1);
                state.bindString(2, item.getName());
                state.bindString(3, item.getImage());
                state.bindString(4, item.getLink());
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
     * A limit of -1 means the default of 20. page fills the offset slot of "LIMIT offset, count",
     * so it counts rows, not pages: getData(20, 2) skips 2 rows and returns rows 3 to 22.
     */
    public ArrayList<Banner> getData(int limit, int page) {
        if(limit == -1) {
            limit = 20;
        }

        if(!this.mDatabase.isOpen()) {
            // Unlike insert, this read leaves the connection open when it returns.
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        ArrayList<Banner> res = new ArrayList<>();
        String query = "SELECT * FROM BANNER ORDER BY created_date LIMIT " + page + ", " + limit;
        Cursor cursor = this.mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                Banner temp = new Banner();
                temp.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setImage(cursor.getString(cursor.getColumnIndex("image")), false);
                temp.setLink(cursor.getString(cursor.getColumnIndex("link")));
                res.add(temp);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return res;
    }
}
