package com.tellaRio.iShape.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Date;

/**
 * All of the user info for the app
 */
public class UserStatsDBHelper {
    /**
     * Every read and update here targets the DailyUserInfo row whose Date equals the current
     * working date. When that row is missing, reads return -1 and updates change nothing.
     */
    private static final String TAG = "UserStatsDBHelper";

    /////////////////////////////////// Tables ////////////////////////////////////
    //User info table that contains weight and tdee (the total day energy expenditure) per day
    //Also stores data of the last custom meal added from the text box (saves hour of day and mealID)
    private static final String DAILY_USER_INFO_TABLE = "DailyUserInfo";

    //Table columns:
    // 1. All the columns are self-explanatory
    // 2. CANNOT USE SQLITE KEYWORDS
    // 3. LAST_INSERTED_MEAL_HOUR is the hour for the last custom meal added in textBox in the day
    //    LAST_INSERTED_MEAL_ID is the id (PK) for the last custom meal added in textBox in the day
    private static final String CURRENT_WEIGHT_COLUMN = "Current_Weight";
    private static final String CALORIE_GOAL_COLUMN = "Calorie_Goal";
    private static final String PROTEIN_GOAL_COLUMN = "Protein_Goal";
    private static final String CARBOHYDRATES_GOAL_COLUMN = "Carbohydrates_Goal";
    private static final String FATS_GOAL_COLUMN = "Fats_Goal";
    private static final String TDEE_COLUMN = "Tdee";
    /**
     * Both columns default to '-1'. INTEGER affinity stores that text as the integer -1, so
     * readers get -1 until a custom meal is recorded.
     */
    private static final String LAST_INSERTED_MEAL_HOUR_COLUMN = "Last_Inserted_Meal_Hour";
    private static final String LAST_INSERTED_MEAL_ID_COLUMN = "Last_Inserted_Meal_ID";

    //////////////////////////////// Create Code Table ////////////////////////////////////
    public static final String CREATE_DAILY_USER_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " +
            DAILY_USER_INFO_TABLE +
            " (" +
            "Date TEXT PRIMARY KEY," +
            CURRENT_WEIGHT_COLUMN + " REAL NOT NULL," +
            CALORIE_GOAL_COLUMN + " REAL NOT NULL," +
            PROTEIN_GOAL_COLUMN + " REAL NOT NULL," +
            CARBOHYDRATES_GOAL_COLUMN + " REAL NOT NULL," +
            FATS_GOAL_COLUMN + " REAL NOT NULL," +
            TDEE_COLUMN + " REAL NOT NULL," +
            LAST_INSERTED_MEAL_HOUR_COLUMN + " INTEGER DEFAULT '-1'," + //The default value is '-1'
            LAST_INSERTED_MEAL_ID_COLUMN + " INTEGER DEFAULT '-1'" + //The default value is '-1'
            ");";

    ////////////////////// Create Table as first user ///////////////////
    public static void createFirstUserPreferences(Context ctx, double weight, int calorieGoal, double proteinGoal, double carbohydratesGoal, double fatsGoal, double tdee) {
        // Uses today's date, not pickedDateObj. Date is the primary key, so if today's row already
        // exists, insert() returns -1 and the existing row is kept.
        long startTime = System.nanoTime();

        //Inserting today's row
        String todayDate = Utils.getTodaysDateFormatted();
        ContentValues todayInfo = createContentValues(todayDate, weight, calorieGoal, proteinGoal, carbohydratesGoal, fatsGoal, tdee);
        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.insert(DAILY_USER_INFO_TABLE, null, todayInfo);

        //Setting up SharedPreferences with today as the most recent date in which changes (by the user) were made
        SharedPreferences.Editor editor = SharedPreferencesHelper.fetchSharedPrefsEditor(ctx);

        SharedPreferencesHelper.setLastDatePrefsChanges(editor, todayDate);

        LogUtils.d("LogsDB", "Time to insert eating day: " + (System.nanoTime() - startTime) / 1000000);
    }

    ////////////////////////////// Try Create Table of The User Info of That Day ///////////////////////////////
    public static void tryCopyLastDateUserPreferences(Context ctx) {
        long startTime = System.nanoTime();

        //Try to query db to find if there is a row with info from this day
        String workingDay = Utils.getWorkingDayDateFormatted(UserDataDB.pickedDateObj);
        // Called from initializeInstance, so this is the first getWritableDatabase() call and may
        // run onCreate or onUpgrade.
        UserDataDB db = UserDataDB.getInstance();

        SQLiteDatabase dbDailyUserInfo = db.getWritableDatabase();
        Cursor toDayUserInfo = dbDailyUserInfo.rawQuery("SELECT * FROM " + DAILY_USER_INFO_TABLE + " WHERE Date = '" + workingDay + "'", null);

        //It is empty so we need to create it and see if we can use data from an older row (from last day with user change of stats)
        if (!toDayUserInfo.moveToFirst()) {

            //Try to find the date of the last change
            SharedPreferences settings = SharedPreferencesHelper.fetchSharedPrefs(ctx);
            // The last date on which the user changed stats on that same day. New days copy their
            // goals from that row.
            String lastChangeDate = SharedPreferencesHelper.getLastDatePrefsChanges(settings);

            // If no last-change date is saved, or its row is gone, no row is created here.
            // The working day then has no row.
            //Only if stats were saved for some earlier date
            if (!lastChangeDate.isEmpty()) {
                //Access the old person info
                Cursor lastPersonInfo = dbDailyUserInfo.rawQuery("SELECT * FROM " + DAILY_USER_INFO_TABLE + " WHERE Date = '" + lastChangeDate + "'", null);

                //Copies values from the last changed date to the working day
                if (lastPersonInfo.moveToFirst()) {
                    double currentWeight = lastPersonInfo.getDouble(lastPersonInfo.getColumnIndex(CURRENT_WEIGHT_COLUMN));
                    // Read as int, so a stored calorie goal of 2150.7 is copied as 2150.
                    int calorieGoal = lastPersonInfo.getInt(lastPersonInfo.getColumnIndex(CALORIE_GOAL_COLUMN));
                    double proteinGoal = lastPersonInfo.getDouble(lastPersonInfo.getColumnIndex(PROTEIN_GOAL_COLUMN));
                    double carbohydratesGoal = lastPersonInfo.getDouble(lastPersonInfo.getColumnIndex(CARBOHYDRATES_GOAL_COLUMN));
                    double fatsGoal = lastPersonInfo.getDouble(lastPersonInfo.getColumnIndex(FATS_GOAL_COLUMN));
                    double tdee = lastPersonInfo.getDouble(lastPersonInfo.getColumnIndex(TDEE_COLUMN));

                    // The last custom meal hour and id are not copied, so the new day starts with
                    // no custom meal.
                    ContentValues todayInfo = createContentValues(workingDay, currentWeight, calorieGoal, proteinGoal, carbohydratesGoal, fatsGoal, tdee);
                    //Last_Inserted_Meal_Hour and Last_Inserted_Meal_ID get their default values

                    UserDataDB dbh = UserDataDB.getInstance();
                    SQLiteDatabase dbWrite = dbh.getWritableDatabase();
                    dbWrite.insert(DAILY_USER_INFO_TABLE, null, todayInfo);
                }
                lastPersonInfo.close();
            }
        }
        //Otherwise there was no change so don't need to modify

        toDayUserInfo.close();
        LogUtils.d("LogsDB", "Time to setup eating day: " + (System.nanoTime() - startTime) / 1000000);
    }

    private static ContentValues createContentValues(String todayDate, double currentWeight, int calorieGoal, double proteinGoal, double carbohydratesGoal, double fatsGoal, double tdee) {
        ContentValues todayInfo = new ContentValues();
        todayInfo.put("Date", todayDate);
        todayInfo.put(CURRENT_WEIGHT_COLUMN, currentWeight);
        todayInfo.put(CALORIE_GOAL_COLUMN, calorieGoal);
        todayInfo.put(PROTEIN_GOAL_COLUMN, proteinGoal);
        todayInfo.put(CARBOHYDRATES_GOAL_COLUMN, carbohydratesGoal);
        todayInfo.put(FATS_GOAL_COLUMN, fatsGoal);
        todayInfo.put(TDEE_COLUMN, tdee);

        return todayInfo;
    }

    //////////////////////////////// Get Stat from database ////////////////////////////////

    public static float getUserWeightToday() {
        return getUserStatToday(CURRENT_WEIGHT_COLUMN);
    }

    public static double getUserCalorieGoalToday() {
        return getUserStatToday(CALORIE_GOAL_COLUMN);
    }

    public static float getUserProteinGoalToday() {
        return getUserStatToday(PROTEIN_GOAL_COLUMN);
    }

    public static float getUserCarbohydratesGoalToday() {
        return getUserStatToday(CARBOHYDRATES_GOAL_COLUMN);
    }

    public static float getUserFatsGoalToday() {
        return getUserStatToday(FATS_GOAL_COLUMN);
    }

    public static double getUserTdeeToday() {
        return getUserStatToday(TDEE_COLUMN);
    }

    /**
     * Returns -1 when no row exists for the working date. Values come back as float even through
     * the double getters, so a tdee of 2345.678 reads back to float precision, about seven
     * significant digits.
     */
    private static float getUserStatToday(String stat) {
        float statsInToday = -1;

        // The column name is concatenated into the SQL, so callers must pass one of the column
        // constants.
        if (stat.equals("Date")) {
            LogUtils.e(TAG, "Can't select the date as a stat!");
            return -1;
        }

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        Cursor rows = dbWrite.rawQuery("SELECT " + stat + " FROM " + DAILY_USER_INFO_TABLE + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'", null);

        //Set all the numbers of today
        if (rows.moveToFirst()) {
            statsInToday = rows.getFloat(rows.getColumnIndex(stat));
        }

        rows.close();

        return statsInToday;
    }

    //////////////////////////////// Update Stats ////////////////////////////////
    public static void updateUserCalorieGoal(Context ctx, double calorieGoal) {
        // Doubles are concatenated with Double.toString, which ignores locale, so 72.5 is written
        // as 72.5 and never as 72,5. Large values appear as 1.0E7, which SQLite also reads as a
        // number.
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + CALORIE_GOAL_COLUMN + " = " + calorieGoal + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);

        // Runs whether or not a row matched the working date.
        checkIfLastDatePrefsChangeNeedToBeChanged(ctx);
    }

    public static void updateUserWeight(Context ctx, double weight) {
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + CURRENT_WEIGHT_COLUMN + " = " + weight + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);

        checkIfLastDatePrefsChangeNeedToBeChanged(ctx);
    }

    public static void updateUserTdee(Context ctx, double tdee) {
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + TDEE_COLUMN + " = " + tdee + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);

        checkIfLastDatePrefsChangeNeedToBeChanged(ctx);
    }

    public static void updateUserMacros(Context ctx, float proteinGoal, float carbohydratesGoal, float fatsGoal) {
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + PROTEIN_GOAL_COLUMN + " = " + proteinGoal + ", " +
                CARBOHYDRATES_GOAL_COLUMN + " = " + carbohydratesGoal + ", " +
                FATS_GOAL_COLUMN + " = " + fatsGoal + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);

        checkIfLastDatePrefsChangeNeedToBeChanged(ctx);
    }

    //////////////////////////////// TextBox Meal Get Info and Set Info ////////////////////////////////

    //TODO: Boolean to check if user is allowed to add to custom meal, so we could remove the -1 in code (more understandable)
    public static int getLastCustomMealHourToday() {
        // -1 means no custom meal is recorded for the working day, either because of the column
        // default or because there is no row.
        int customMealHour = -1;

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        Cursor rows = dbWrite.rawQuery("SELECT " + LAST_INSERTED_MEAL_HOUR_COLUMN + " FROM " + DAILY_USER_INFO_TABLE + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'", null);

        //Set all the numbers of today
        if (rows.moveToFirst()) {
            customMealHour = rows.getInt(rows.getColumnIndex(LAST_INSERTED_MEAL_HOUR_COLUMN));
        }

        rows.close();

        return customMealHour;
    }

    public static long getLastCustomMealIdToday() {
        long customMealId = -1L;

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        Cursor rows = dbWrite.rawQuery("SELECT " + LAST_INSERTED_MEAL_ID_COLUMN + " FROM " + DAILY_USER_INFO_TABLE + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'", null);

        //Set all the numbers of today
        if (rows.moveToFirst()) {
            customMealId = rows.getLong(rows.getColumnIndex(LAST_INSERTED_MEAL_ID_COLUMN));
        }

        rows.close();

        return customMealId;
    }

    public static void setLastCustomMealHourOfDay(int customMealHour) {
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + LAST_INSERTED_MEAL_HOUR_COLUMN + " = " + customMealHour + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);
    }

    public static void setLastCustomMealId(long customMealId) {
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + LAST_INSERTED_MEAL_ID_COLUMN + " = " + customMealId + " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);
    }

    public static void cleanLastCustomMealInfo() {
        // Writes '-1' as text, which INTEGER affinity turns back into the integer -1, the same as
        // the column default.
        String updateStatement = "UPDATE " + DAILY_USER_INFO_TABLE + " SET " + LAST_INSERTED_MEAL_HOUR_COLUMN + " = '-1', " +
                LAST_INSERTED_MEAL_ID_COLUMN + " = '-1'" +
                " WHERE Date = '" + UserDataDB.getCurrentWorkingDate() + "'";

        UserDataDB db = UserDataDB.getInstance();
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL(updateStatement);
    }

    //// isDatesDayToday is checking if date of user info create data is today, we only want to update the info for next day if the change happened today
    private static void checkIfLastDatePrefsChangeNeedToBeChanged(Context ctx) {
        Date todaysDate = Utils.createDate(UserDataDB.getCurrentWorkingDate());
        boolean isDateOfChangeToday = Utils.isDatesDayToday(todaysDate);
        // Edits to an earlier day never move the last-change date, so new days keep copying from
        // the most recent same-day edit.
        if (isDateOfChangeToday) {
            SharedPreferences.Editor editor = SharedPreferencesHelper.fetchSharedPrefsEditor(ctx);
            SharedPreferencesHelper.setLastDatePrefsChanges(editor, UserDataDB.getCurrentWorkingDate());
        }
    }
}
