/*
 * Caches home-screen news in HOME_DATA, where each row is tagged with a type number. insert
 * empties the whole table first, then writes the given list in one transaction. getData returns
 * the rows of one type ordered by NewsID, parsing the stored date text back into a Calendar.
 */
package com.welnelio.vinaresearch.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.News;

import java.text.ParseException;
import java.util.ArrayList;

public class DBHomeData extends Database {

    public void insert(ArrayList<News> newsArr, int type) {
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        // removeData deletes rows of every type, not only the type being inserted, so caching a
        // list for type 2 also drops a cached type 1 list.
        this.removeData();
        String sql = "INSERT INTO HOME_DATA (NewsID, NewsTitle, image, url, NewsTimeCreate, Type) VALUES (?, ?, ?, ?, ?, ?);";
        SQLiteStatement state = this.mDatabase.compileStatement(sql);
        this.mDatabase.beginTransaction();

        for(int i = 0; i < newsArr.size(); ++i) {
            News news = newsArr.get(i);
            String select = "NewsID = " + news.getId();
            state.clearBindings();
            if(!this.isRowExist("HOME_DATA", select)) {
                // NewsID stores the 1-based list position rather than news.getId(), and getData
                // orders by it, so rows come back in the order the list was given and carry that
                // position as their id.
                state.bindLong(1, i + 1);
                state.bindString(2, news.getTitle());
                state.bindString(3, news.getImage());
                state.bindString(4, news.getUrl());
                // The date is kept as yyyy-MM-dd text and parsed back with the same pattern in
                // getData, so the time of day is not kept.
                state.bindString(5, news.getDateString("yyyy-MM-dd"));
                state.bindString(6, String.valueOf(type));
                state.execute();
            }
        }

        this.mDatabase.setTransactionSuccessful();
        this.mDatabase.endTransaction();
        this.mDatabase.close();
    }

    /**
     * Returns the rows of one type as News objects; the type is joined into the SQL as a number,
     * and the connection stays open afterwards.
     */
    public ArrayList<News> getData(int type) throws ParseException {
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        ArrayList<News> res = new ArrayList<>();
        String query = "SELECT * FROM HOME_DATA WHERE Type = " + type + " ORDER BY NewsID ASC";
        Cursor cursor = this.mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                News temp = new News();
                temp.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("NewsID"))));
                temp.setTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
                temp.setImage(cursor.getString(cursor.getColumnIndex("image")), false);
                temp.setUrl(cursor.getString(cursor.getColumnIndex("url")), false);
                temp.setDate(Utils.stringToCalendar(cursor.getString(cursor.getColumnIndex("NewsTimeCreate")), "yyyy-MM-dd"));
                temp.setTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
                res.add(temp);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return res;
    }

    /**
     * Deletes all rows of every type and returns true only when at least one existed; mDatabase
     * must already be open.
     */
    public boolean removeData() {
        return this.mDatabase.delete("HOME_DATA", null, null) != 0;
    }
}
