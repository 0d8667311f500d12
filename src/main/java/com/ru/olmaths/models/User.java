/*
 * Keeps the signed-in user's profile as rows of the local SQLite user table. insert adds a row
 * from this object's fields, remove empties the table, and getDetails builds a User from the first
 * row. Other code, such as the messaging service, treats a null email from getDetails as no stored
 * user.
 */
package com.ru.olmaths.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ru.olmaths.helpers.DBHelper;
import com.ru.olmaths.helpers.DBTables;

public class User {
    private int id;
    private int userId;
    private String email;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Earlier rows are kept, and getDetails returns only the first row its query yields.
     */
    public void insert(Context context){
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBTables.UserTable.COL_USER_ID,this.getUserId());
        contentValues.put(DBTables.UserTable.COL_EMAIL,this.getEmail());
        contentValues.put(DBTables.UserTable.COL_NAME,this.getName());
        contentValues.put(DBTables.UserTable.COL_IMAGE,this.getImage());

        db.insert(DBTables.UserTable.TABLE_USER,null,contentValues);
    }

    /**
     * Deletes every row of the table, whatever this instance holds.
     */
    public void remove(Context context){
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String query = "DELETE FROM "+ DBTables.UserTable.TABLE_USER;
        db.execSQL(query);
    }


    /**
     * On an empty table it returns a fresh User with userId 0 and null email, name and image.
     * Column 0, the local row id, is skipped, so id stays unset either way.
     */
    public User getDetails(Context context){
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        String query = "SELECT * FROM "+DBTables.UserTable.TABLE_USER;
        User user = new User();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            user.setUserId(cursor.getInt(1));
            user.setEmail(cursor.getString(2));
            user.setName(cursor.getString(3));
            user.setImage(cursor.getString(4));
        }
        db.close();
        cursor.close();

        return user;
    }
}
