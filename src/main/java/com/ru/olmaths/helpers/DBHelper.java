/*
 * Keeps one process-wide SQLiteOpenHelper over "olmaths.db" and creates the user and
 * saved-question tables from DBTables on first open. getInstance is synchronized, so concurrent
 * first calls build just one helper, and that helper is bound to the application context.
 */
package com.ru.olmaths.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the signed-in member and the questions saved on the device.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, "olmaths.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTables.UserTable.CREATE);
        db.execSQL(DBTables.QuestionTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
