/*
 * Defines and maintains the schema of the local SQLite database named vinaresearch at schema
 * version 9. SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade
 * when the stored version is older than 9. Creation runs fourteen CREATE TABLE statements in a
 * fixed order: ten id/value lookup tables, then three tables for home feed, category and banner
 * content, then one wide FIRST_SURVEY table. An upgrade drops all fourteen tables and then calls
 * onCreate, so every stored row is discarded whenever the version number rises.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Each simple lookup table pairs an AUTOINCREMENT integer id with a text value; IF NOT EXISTS
     * lets the statement run again against an existing table without error.
     */
    private final static String CREATE_TABLE_MARRIED_STATUS = "CREATE TABLE IF NOT EXISTS MARRIED_STATUS (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    private final static String CREATE_TABLE_CAREER = "CREATE TABLE IF NOT EXISTS CAREER (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    private final static String CREATE_TABLE_PROVINCE = "CREATE TABLE IF NOT EXISTS PROVINCE (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    /**
     * The isFamily and isIndividual flags are INTEGER columns, since SQLite has no boolean type;
     * unlike the other statements this constant is public.
     */
    public final static String CREATE_TABLE_INCOME = "CREATE TABLE IF NOT EXISTS INCOME (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT, " +
            "isFamily INTEGER, " +
            "isIndividual INTEGER" +
            ");";
    private final static String CREATE_TABLE_POSITION = "CREATE TABLE IF NOT EXISTS POSITION (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT, " +
            "isFamily INTEGER, " +
            "isIndividual INTEGER" +
            ");";

    /**
     * Besides its own value, each OCCUPATION row stores career_id and occupation_id integers
     * referring to other rows; no foreign key constraint is declared, so SQLite does not check
     * them.
     */
    private final static String CREATE_TABLE_OCCUPATION = "CREATE TABLE IF NOT EXISTS OCCUPATION (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT, " +
            "career_id INTEGER, " +
            "occupation_id INTEGER" +
            ");";
    private final static String CREATE_TABLE_CELLPHONE_TYPE = "CREATE TABLE IF NOT EXISTS CELLPHONE_TYPE (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    private final static String CREATE_TABLE_NEWS_PAPER = "CREATE TABLE IF NOT EXISTS NEWS_PAPER (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    private final static String CREATE_TABLE_E_NEWS_PAPER = "CREATE TABLE IF NOT EXISTS E_NEWS_PAPER (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";
    private final static String CREATE_TABLE_SOCIAL_NETWORK = "CREATE TABLE IF NOT EXISTS SOCIAL_NETWORK (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "value TEXT" +
            ");";

    /**
     * This statement and the next three lack IF NOT EXISTS, so executing one against an existing
     * table throws SQLiteException. NewsID is declared INTEGER PRIMARY KEY without AUTOINCREMENT,
     * making it the rowid alias, so inserting a NewsID that is already present is rejected.
     */
    private final static String CREATE_TABLE_HOME_DATA = "CREATE TABLE HOME_DATA (" +
            "NewsID INTEGER PRIMARY KEY, " +
            "NewsTitle TEXT, " +
            "image TEXT, " +
            "url TEXT, " +
            "NewsTimeCreate TEXT, " +
            "Type TEXT" +
            ");";
    private final static String CREATE_TABLE_CATEGORY = "CREATE TABLE CATEGORY (" +
            "CategoryID INTEGER PRIMARY KEY, " +
            "CategoryName TEXT, " +
            "CategorySize INTEGER" +
            ");";
    private final static String CREATE_TABLE_BANNER = "CREATE TABLE BANNER (" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "image TEXT, " +
            "link TEXT, " +
            "created_date TEXT" +
            ");";

    /**
     * Every column besides id is declared NULL, so a row can be inserted with any subset of survey
     * answers filled in.
     */
    private static final String CREATE_TABLE_FIRST_SURVEY = "CREATE TABLE FIRST_SURVEY (" +
            "id INTEGER PRIMARY KEY, " +
            "usernames TEXT NULL, " +
            "Fullnames TEXT NULL, " +
            "cellPhoneNumber TEXT NULL, " +
            "password TEXT NULL, " +
            "gender INTEGER NULL, " +
            "birthday TEXT NULL, " +
            "married INTEGER NULL, " +
            "duty TEXT NULL, " +
            "studyLevel TEXT NULL, " +
            "career INTEGER NULL, " +
            "occupation INTEGER NULL, " +
            "province INTEGER NULL, " +
            "county INTEGER NULL, " +
            "ward INTEGER NULL, " +
            "detailAddress TEXT NULL, " +
            "homeModel INTEGER NULL, " +
            "childBirthday_ TEXT NULL, " +
            "childGender_ TEXT NULL, " +
            "memberOfFamily INTEGER NULL, " +
            "timeUseInternet INTEGER NULL, " +
            "numberCar INTEGER NULL, " +
            "numberBike INTEGER NULL, " +
            "numberComputer INTEGER NULL, " +
            "smartPhone INTEGER NULL, " +
            "ownIncome INTEGER NULL, " +
            "incomeOfFamily INTEGER NULL" +
            ");";

    public SQLiteHelper(Context context) {
        // Raising the version number 9 makes onUpgrade run on existing installs; passing null uses
        // the default cursor factory.
        super(context, "vinaresearch", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block: if one throws, the later ones are skipped, the
        // exception is only recorded to Crashlytics, and opening the database continues with
        // whatever tables were already created.
        try {
            db.execSQL(CREATE_TABLE_MARRIED_STATUS);
            db.execSQL(CREATE_TABLE_CAREER);
            db.execSQL(CREATE_TABLE_PROVINCE);
            db.execSQL(CREATE_TABLE_INCOME);
            db.execSQL(CREATE_TABLE_POSITION);
            db.execSQL(CREATE_TABLE_OCCUPATION);
            db.execSQL(CREATE_TABLE_CELLPHONE_TYPE);
            db.execSQL(CREATE_TABLE_NEWS_PAPER);
            db.execSQL(CREATE_TABLE_E_NEWS_PAPER);
            db.execSQL(CREATE_TABLE_SOCIAL_NETWORK);

            db.execSQL(CREATE_TABLE_HOME_DATA);
            db.execSQL(CREATE_TABLE_CATEGORY);
            db.execSQL(CREATE_TABLE_BANNER);

            db.execSQL(CREATE_TABLE_FIRST_SURVEY);
        } catch (SQLiteException err) {
            FirebaseCrashlytics.getInstance().recordException(err);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The drops do not look at oldVersion or newVersion, so an upgrade from any earlier
        // version resets the database the same way.
        db.execSQL(" DROP TABLE IF EXISTS MARRIED_STATUS;");
        db.execSQL(" DROP TABLE IF EXISTS CAREER;");
        db.execSQL(" DROP TABLE IF EXISTS PROVINCE;");
        db.execSQL(" DROP TABLE IF EXISTS INCOME;");
        db.execSQL(" DROP TABLE IF EXISTS POSITION;");
        db.execSQL(" DROP TABLE IF EXISTS OCCUPATION;");
        db.execSQL(" DROP TABLE IF EXISTS CELLPHONE_TYPE;");
        db.execSQL(" DROP TABLE IF EXISTS NEWS_PAPER;");
        db.execSQL(" DROP TABLE IF EXISTS E_NEWS_PAPER;");
        db.execSQL(" DROP TABLE IF EXISTS SOCIAL_NETWORK;");
        db.execSQL(" DROP TABLE IF EXISTS HOME_DATA;");
        db.execSQL(" DROP TABLE IF EXISTS CATEGORY;");
        db.execSQL(" DROP TABLE IF EXISTS BANNER;");

        db.execSQL(" DROP TABLE IF EXISTS FIRST_SURVEY;");

        // Runs after all the drops so that the creation statements without IF NOT EXISTS find no
        // existing table and succeed.
        onCreate(db);

    }
}
