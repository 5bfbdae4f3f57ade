/*
 * Keeps the answers of a first profile survey in a single row, id 1, of FIRST_SURVEY. The
 * constructor creates that row if it is missing. The insert overloads and removeAnswer each update
 * one column of that row. getData reads all the answer columns into a map. getLastQuestion walks
 * LIST_COLUMN to find the first unanswered question. Only the constructor and getData reopen
 * mDatabase; the other methods use the connection as it stands.
 */
package com.welnelio.vinaresearch.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.HashMap;

public class DBFirstSurvey extends Database {
    /**
     * Survey columns in question order; getLastQuestion returns an index into this array, so
     * reordering it changes which question counts as next. It holds no entry for the
     * childBirthday_ and childGender_ columns that getData reads.
     */
    final String[] LIST_COLUMN = new String[]{
            "usernames",
            "Fullnames",
            "cellPhoneNumber",
            "password",
            "gender",
            "birthday",
            "married",
            "duty",
            "studyLevel",
            "career",
            "occupation",
            "province",
            "county",
            "ward",
            "detailAddress",
            "homeModel",
            "memberOfFamily",
            "ownIncome",
            "incomeOfFamily",
            "timeUseInternet",
            "numberCar",
            "numberBike",
            "numberComputer",
            "smartPhone",
    };



    /**
     * Building an instance makes sure row 1 exists, so the update-based methods below have a row
     * to change.
     */
    public DBFirstSurvey() {
        if (!this.isRowExist("FIRST_SURVEY", "id = 1")) {
            if(!this.mDatabase.isOpen()) {
                this.mDatabase = this.mHelper.getWritableDatabase();
            }

            String sql = "INSERT INTO FIRST_SURVEY (id) VALUES (1);";
            this.mDatabase.execSQL(sql);
        }

    }

    /**
     * Maps column name to text value for row 1, including id and the two child columns; when row 1
     * is missing the map comes back empty.
     */
    public HashMap<String, String> getData() throws ParseException {
        HashMap<String, String> answers = new HashMap<>();
        if(!this.mDatabase.isOpen()) {
            this.mDatabase = this.mHelper.getWritableDatabase();
        }

        String query = "SELECT * FROM FIRST_SURVEY WHERE id = 1";
        Cursor cursor = this.mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            answers.put("id", cursor.getString(cursor.getColumnIndex("id")));
            answers.put("usernames", cursor.getString(cursor.getColumnIndex("usernames")));
            answers.put("Fullnames", cursor.getString(cursor.getColumnIndex("Fullnames")));
            answers.put("cellPhoneNumber", cursor.getString(cursor.getColumnIndex("cellPhoneNumber")));
            answers.put("password", cursor.getString(cursor.getColumnIndex("password")));
            answers.put("gender", cursor.getString(cursor.getColumnIndex("gender")));
            answers.put("birthday", cursor.getString(cursor.getColumnIndex("birthday")));
            answers.put("married", cursor.getString(cursor.getColumnIndex("married")));
            answers.put("duty", cursor.getString(cursor.getColumnIndex("duty")));
            answers.put("studyLevel", cursor.getString(cursor.getColumnIndex("studyLevel")));
            answers.put("career", cursor.getString(cursor.getColumnIndex("career")));
            answers.put("occupation", cursor.getString(cursor.getColumnIndex("occupation")));
            answers.put("province", cursor.getString(cursor.getColumnIndex("province")));
            answers.put("county", cursor.getString(cursor.getColumnIndex("county")));
            answers.put("ward", cursor.getString(cursor.getColumnIndex("ward")));
            answers.put("detailAddress", cursor.getString(cursor.getColumnIndex("detailAddress")));
            answers.put("homeModel", cursor.getString(cursor.getColumnIndex("homeModel")));
            answers.put("memberOfFamily", cursor.getString(cursor.getColumnIndex("memberOfFamily")));
            answers.put("ownIncome", cursor.getString(cursor.getColumnIndex("ownIncome")));
            answers.put("childBirthday_", cursor.getString(cursor.getColumnIndex("childBirthday_")));
            answers.put("childGender_", cursor.getString(cursor.getColumnIndex("childGender_")));
            answers.put("incomeOfFamily", cursor.getString(cursor.getColumnIndex("incomeOfFamily")));
            answers.put("timeUseInternet", cursor.getString(cursor.getColumnIndex("timeUseInternet")));
            answers.put("numberCar", cursor.getString(cursor.getColumnIndex("numberCar")));
            answers.put("numberBike", cursor.getString(cursor.getColumnIndex("numberBike")));
            answers.put("numberComputer", cursor.getString(cursor.getColumnIndex("numberComputer")));
            answers.put("smartPhone", cursor.getString(cursor.getColumnIndex("smartPhone")));
        }

        cursor.close();
        return answers;
    }

    /**
     * Returns the index of the first LIST_COLUMN entry whose value is null or "", or -1 when all
     * are filled. Example: with usernames and Fullnames answered but cellPhoneNumber empty it
     * returns 2. A read failure also counts as unanswered, because getValueDataString then returns
     * "".
     */
    public int getLastQuestion() {
        String answer;
        for(int i = 0; i < LIST_COLUMN.length; i++) {
            answer = getValueDataString(LIST_COLUMN[i]);
            if (answer == null || answer.equals("")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads one column of row 1 as an int; a null or non-numeric value makes Integer.parseInt
     * throw NumberFormatException, and nothing is caught here.
     */
    public int getValueDataInt(String column) {
        String[] cols = new String[]{column};
        String start = "0";
        String number = "1";
        String query = "id= ?";
        String[] queryValues = new String[]{"1"};
        // The limit string "0, 1" asks for one row from offset 0; try-with-resources closes the
        // cursor even when parsing throws.
        try (Cursor cursor = this.mDatabase.query("FIRST_SURVEY", cols, query, queryValues, null, null, null, start + ", " + number)) {
            cursor.moveToFirst();
            return Integer.parseInt(cursor.getString(cursor.getColumnIndex(column)));
        }
    }

    /**
     * Reads one column of row 1 as raw text. Any exception, such as an unknown column, is reported
     * to Crashlytics and turned into "", so callers cannot tell a failure from an empty answer.
     */
    public String getValueDataString(String column) {
        try {
            String[] cols = new String[]{column};
            String start = "0";
            String number = "1";
            String query = "id= ?";
            String[] queryValues = new String[]{"1"};
            try (Cursor cursor = this.mDatabase.query("FIRST_SURVEY", cols, query, queryValues, null, null, null, start + ", " + number)) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return "";
    }

    /**
     * Writes value into the named column of row 1 and returns true when a row was updated; false
     * means row 1 does not exist.
     */
    public boolean insert(String column, int value) {
        boolean check = false;
        ContentValues values = new ContentValues();
        values.put(column, value);
        String query = "id= ?";
        String[] queryValues = new String[]{"1"};
        int result = mDatabase.update("FIRST_SURVEY", values, query, queryValues);
        if (result != 0) check = true;
        return check;
    }


    /**
     * String overload with the same return rule as the int version.
     */
    public boolean insert(String column, String value) {
        boolean check = false;
        ContentValues values = new ContentValues();
        values.put(column, value);
        String query = "id= ?";
        String[] queryValues = new String[]{"1"};
        int result = mDatabase.update("FIRST_SURVEY", values, query, queryValues);
        if (result != 0) check = true;
        return check;
    }

    /**
     * Clears an answer by writing "" rather than NULL; getLastQuestion treats both as unanswered.
     */
    public boolean removeAnswer(String column) {
        int result = 0;
        boolean check = false;
        ContentValues values = new ContentValues();
        values.put(column, "");
        String query = "id= ?";
        String[] queryValues = new String[]{"1"};
        result = mDatabase.update("FIRST_SURVEY", values, query, queryValues);
        if (result != 0) check = true;
        return check;
    }

    /**
     * Deletes row 1 itself, after which insert and removeAnswer return false until a new
     * DBFirstSurvey recreates the row.
     */
    public boolean removeData() {
        String query = "id= ?";
        String[] queryValues = new String[]{"1"};
        boolean check = false;
        int result = mDatabase.delete("FIRST_SURVEY", query, queryValues);
        if (result != 0) check = true; else check = false;
        return check;
    }
}
