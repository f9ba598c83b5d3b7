package com.tellaRio.iShape.Utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBUtils {

    private static final String TAG = "DBUtils";

    /**
     * SQLite's own date-time text form, so date() and datetime() can read the stored values and
     * plain text comparison orders them by time.
     */
    private static final String SQL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeSqlFormatted(Date date) {
        // Locale.US keeps ASCII digits whatever the app language is.
        return new SimpleDateFormat(SQL_DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * Reverse of getTimeSqlFormatted. Returns null when the text is not in that form.
     */
    public static Date getSqlDateFromString(String sqlDate) {
        try {
            return new SimpleDateFormat(SQL_DATE_TIME_FORMAT, Locale.US).parse(sqlDate);
        } catch (ParseException e) {
            LogUtils.e(TAG, "Couldn't parse sql date: " + sqlDate);
            return null;
        }
    }

    /**
     * The first column of the first row as an int; 0 when there is no row or the value is NULL.
     */
    public static int getFirstColumnInt(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, null);
        int result = 0;
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Doubles each single quote, so the text can sit inside a quoted SQL literal.
     */
    public static String replaceSingleQuote(String text) {
        return text.replace("'", "''");
    }
}
