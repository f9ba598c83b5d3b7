/*
 * Stores, deletes and reads water-intake logs in the WaterLogs table of the shared UserDataDB
 * instance. Inserts are stamped with the app's picked date (UserDataDB.pickedDateObj), not the
 * time of the call. The two "working date" queries select rows whose date_created falls on that
 * same calendar day, so a log inserted while a date is picked shows up in both the list and the
 * sum for that day. Each method opens the writable database itself and closes any cursor it reads,
 * so the calls need no particular order.
 */
package com.tellaRio.iShape.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Models.WaterLog;
import com.tellaRio.iShape.Utils.DBUtils;

import java.util.ArrayList;
import java.util.Date;

public class WaterLogsDBHelper {
    public static final String WATER_LOGS_TABLE_NAME = "WaterLogs";
    public static final String DATE_CREATED_COLUMN = "date_created";
    public static final String LOG_ID_COLUMN = "log_id";
    public static final String AMOUNT_COLUMN = "amount";


    /**
     * Deletes the row whose log_id equals logId. An id with no matching row deletes nothing and
     * reports nothing.
     */
    public static void removeWaterLog(long logId) {
        UserDataDB db = UserDataDB.getInstance();

        String deleteQuery = "DELETE FROM " + WATER_LOGS_TABLE_NAME +
                " WHERE " + LOG_ID_COLUMN + "= '" + logId + "'";

        SQLiteDatabase writeableDB = db.getWritableDatabase();
        writeableDB.execSQL(deleteQuery);
    }

    /**
     * log_id is not set here, so the table supplies its value. The result is
     * SQLiteDatabase.insert's new row id, or -1 when the insert fails.
     */
    public static long insertWaterLog(double amount) {
        SQLiteDatabase dbWritable = UserDataDB.getInstance().getWritableDatabase();
        String dateCreated = DBUtils.getTimeSqlFormatted(UserDataDB.pickedDateObj);

        ContentValues values = new ContentValues();
        values.put(AMOUNT_COLUMN, amount);
        values.put(DATE_CREATED_COLUMN, dateCreated);

        return dbWritable.insert(WATER_LOGS_TABLE_NAME, null,values);
    }

    /**
     * Returns the log with the given id, or null when no row matches. The id passed in is reused
     * for the model rather than read back from the row.
     */
    public static WaterLog getWaterLog(long id) {
        UserDataDB db = UserDataDB.getInstance();

        String query = "SELECT * FROM " + WATER_LOGS_TABLE_NAME + " " +
                "WHERE " + LOG_ID_COLUMN + " = '" + id + "'";

        SQLiteDatabase writeableDB = db.getWritableDatabase();
        Cursor result = writeableDB.rawQuery(query, null);

        WaterLog waterLog;
        if (result.moveToFirst()) {
            int amount = result.getInt(result.getColumnIndex(AMOUNT_COLUMN));

            String sqlFromDate = result.getString(result.getColumnIndex(DATE_CREATED_COLUMN));
            Date dateCreated = DBUtils.getSqlDateFromString(sqlFromDate);

            waterLog = new WaterLog(id,amount, dateCreated);
            // The cursor is closed on both branches before returning, so no caller has to close
            // it.
            result.close();
            return waterLog;
        }
        else
            result.close();

        return null;
    }

    public static ArrayList<WaterLog> getAllLogsInWorkingDate() {
        String dateCreated = DBUtils.getTimeSqlFormatted(UserDataDB.pickedDateObj);
        // date() cuts the formatted picked time down to its day. A picked time in the afternoon
        // therefore still matches logs from that midnight up to, but not including, the next
        // midnight.
        String query = "SELECT * FROM " + WATER_LOGS_TABLE_NAME + " "
                + "WHERE " + DATE_CREATED_COLUMN + " >= date('" + dateCreated + "') "
                + "AND " + DATE_CREATED_COLUMN + " < date('" + dateCreated + "', " + "'+1 day')";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase writeableDB = db.getWritableDatabase();
        Cursor result = writeableDB.rawQuery(query, null);

        ArrayList<WaterLog> waterLogs = new ArrayList<>();
        WaterLog waterLog;
        // moveToNext starts before the first row, so every row is visited. A day with no logs
        // returns an empty list, never null.
        while (result.moveToNext()) {
            long logId = result.getLong(result.getColumnIndex(LOG_ID_COLUMN));

            int amount = result.getInt(result.getColumnIndex(AMOUNT_COLUMN));
            String sqlFromDate = result.getString(result.getColumnIndex(DATE_CREATED_COLUMN));
            Date dateCreatedObj  = DBUtils.getSqlDateFromString(sqlFromDate);
            waterLog = new WaterLog(logId, amount, dateCreatedObj);
            waterLogs.add(waterLog);
        }
        result.close();
        return waterLogs;
    }

    public static int getAmountInWorkingDate() {
        String dateCreated = DBUtils.getTimeSqlFormatted(UserDataDB.pickedDateObj);
        // Uses the same day window as getAllLogsInWorkingDate, but sums the amounts. SUM yields
        // NULL when the day has no rows, and DBUtils.getFirstColumnInt turns the first column of
        // the first row into the returned int.
        String query = "SELECT SUM(" + AMOUNT_COLUMN + ") FROM " + WATER_LOGS_TABLE_NAME + " "
                + "WHERE " + DATE_CREATED_COLUMN + " >= date('" + dateCreated + "') "
                + "AND " + DATE_CREATED_COLUMN + " < date('" + dateCreated + "', " + "'+1 day')";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase writeableDB = db.getWritableDatabase();
        return DBUtils.getFirstColumnInt(writeableDB, query);
    }
}
