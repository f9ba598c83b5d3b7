/*
 * Looks up the row id in the Languages table for the language name kept in shared preferences and
 * stores it in a static field, which FoodsDBHelper's translation join reads.
 */
package com.tellaRio.iShape.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;

public class LanguagesDBHelper {

    public static final String LANGUAGES_TABLE_NAME = "Languages";
    public static final String LANGUAGE_ID_COLUMN = "Language_ID";
    public static final String LANGUAGE_NAME_COLUMN = "Language_Name";
    public static final String CREATE_LANGUAGES_TABLE = "CREATE TABLE " + LANGUAGES_TABLE_NAME + " (" +
            LANGUAGE_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            LANGUAGE_NAME_COLUMN + " TEXT NOT NULL" +
            ");";


    /**
     * The field is 0 until initAppLanguageId runs, and -1 when the name has no row. With an id
     * that has no translation rows, the food names fall back to DefaultName.
     */
    public static int currentAppLanguageId;

    public static void initAppLanguageId(Context context) {
        String currentAppLanguage = SharedPreferencesHelper.getCurrentLanguage(context);
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
        String queryString = "SELECT " + LANGUAGE_ID_COLUMN  + " FROM " + LANGUAGES_TABLE_NAME + " WHERE " + LANGUAGE_NAME_COLUMN + " = ?";
        // String.valueOf turns a null preference into the text "null" before it is bound.
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(currentAppLanguage)});
        if (cursor.moveToFirst()) {
            currentAppLanguageId = cursor.getInt(cursor.getColumnIndex(LANGUAGE_ID_COLUMN));
        } else {
            // There was no language found in the database with this name.
            currentAppLanguageId = -1;
        }
        cursor.close();
    }

}
