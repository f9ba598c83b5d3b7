package com.tellaRio.iShape.Database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton helper for the logs database. The static pickedDateObj is the date every "working day"
 * read and write is keyed on, so it is shared by every caller.
 */
public class UserDataDB extends SQLiteOpenHelper {
    private static final String TAG = "UserDataDB";
    private static final String logsDbName = "logsNew.db";

    /**
     * Raising this needs a matching case in onUpgrade, and the same schema changes added to
     * onCreate, so fresh and upgraded installs end up alike.
     */
    private static final int db_ver = 6;
    public static final int QUICK_MEAL_INSERT_INDEX = 0; //The id of the quick entry meal

    //This is so we know which hour the current day is attached to in the logsNew
    public static Date pickedDateObj;
    private final Context mContext;
    private static UserDataDB instance;

    // Note: Making this private prevents external instantiation
    private UserDataDB(Context context) {
        super(context, logsDbName, null, db_ver);
        // Keeps the application context so the long-lived singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        // refreshDate() reads pickedDateObj, so it must be set before that call.
        pickedDateObj = new Date(); // Default of picked date is today
        refreshDate(); //refreshing hour info if the day is today and we just created the data-base
    }

    // Static method to retrieve the singleton object
    public static synchronized UserDataDB getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(UserDataDB.class.getSimpleName() +
                " is not initialized! call initializeInstance(Context context) method first");
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            // Must be assigned before the next line, because tryCopyLastDateUserPreferences calls
            // getInstance() and would throw otherwise.
            instance = new UserDataDB(context);
            UserStatsDBHelper.tryCopyLastDateUserPreferences(context);
        }
    }

    /**
     * A fresh install builds the base tables, then runs the later migration scripts. Any new
     * migration script has to be added here as well as in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS: generalFoodDbUpdate commits the base tables before the version is set, so
        // a create that failed after it runs again over them.
        // MealFoods can name Meals and Foods as foreign keys before they exist, because SQLite
        // only resolves references when rows are written.
        db.execSQL("CREATE TABLE IF NOT EXISTS MealFoods" +
                " (" +
                "Food_ID INTEGER NOT NULL," +
                "Meal_ID INTEGER NOT NULL," +
                "Food_Grams REAL NOT NULL," +
                "Food_DB_Type INTEGER NOT NULL," +
                "FOREIGN KEY(Food_ID) REFERENCES Foods(Food_ID)," +
                "FOREIGN KEY(Meal_ID) REFERENCES Meals(Meal_ID)," +
                "PRIMARY KEY(Food_ID,Meal_ID,Food_DB_Type)" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS Meals" +
                " (" +
                "Meal_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Meal_Name TEXT NOT NULL," +
                "Meal_Pos INTEGER NOT NULL," +
                "Date TEXT NOT NULL" +
                ");");
        db.execSQL(UserStatsDBHelper.CREATE_DAILY_USER_INFO_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS UserCreatedFoods" +
                " (" +
                "Food_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT NOT NULL," +
                "Calories REAL NOT NULL," +
                "Protein REAL NOT NULL," +
                "Carbohydrates REAL NOT NULL," +
                "Fats REAL NOT NULL," +
                "Sugars REAL NOT NULL," +
                "Fiber REAL NOT NULL," +
                "Saturated REAL NOT NULL," +
                "Trans REAL NOT NULL," +
                "Cholesterol REAL NOT NULL," +
                "Sodium REAL NOT NULL," +
                "Amount  REAL NOT NULL," +
                "Macro_Values_For TEXT NOT NULL," +
                "Barcode TEXT UNIQUE" +
                ");");
        // Creates Foods, Languages and FoodNameTranslations, so the Foods index below must come
        // after this call.
        generalFoodDbUpdate(db);

        //Adding indexes for faster searching
        db.execSQL(MealsDBHelper.CREATE_INDEX_MEALS_DATE_MEALPOSASC);

        db.execSQL(MealsDBHelper.CREATE_INDEX_MEALS_NAME_DATE);

        db.execSQL(MealFoodsDBHelper.CREATE_INDEX_MEALFOODS_MEALID);

        db.execSQL(FoodsDBHelper.CREATE_INDEX_FOODS_UNIQUE_BARCODE);

        readAndExecuteSQLScript(db, mContext, "from_v3_to_v4.sql");
        readAndExecuteSQLScript(db, mContext, "from_v5_to_v6.sql");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through on purpose, so every step after the old version is applied in order
        switch (oldVersion) {
            // Starting from 1 runs generalFoodDbUpdate three times (cases 1, 3 and 5). Each run
            // drops and reloads the food tables.
            case 1:
                generalFoodDbUpdate(db);
                LogUtils.d(TAG, "updated db to v2");

            case 2:
                //Updating to version 3
                readAndExecuteSQLScript(db, mContext, "from_v2_to_v3.sql");
                LogUtils.d(TAG, "updated db to v3");

            case 3:
                //Updating to version 4
                readAndExecuteSQLScript(db, mContext, "from_v3_to_v4.sql");
                SharedPreferencesHelper.onUpgradeV4(mContext);
                generalFoodDbUpdate(db);
                LogUtils.d(TAG, "updated db to v4");

            case 4:
                SharedPreferencesHelper.onUpgradeV5(mContext);
                LogUtils.d(TAG, "updated db to v5");

            case 5:
                readAndExecuteSQLScript(db, mContext, "from_v5_to_v6.sql");
                generalFoodDbUpdate(db);
                SharedPreferencesHelper.onUpgradeV6(mContext);
                LogUtils.d(TAG, "updated db to v6");
        }
    }

    /**
     * onCreate and onUpgrade run inside the helper's transaction, and SQLite refuses ATTACH and
     * DETACH while a transaction is open. This commits the work done so far, copies the food data
     * outside any transaction, then reopens a transaction so the helper's own endTransaction stays
     * balanced. Steps before this call stay committed even if a later step fails.
     */
    private void generalFoodDbUpdate(SQLiteDatabase db) {
        db.setTransactionSuccessful();
        db.endTransaction();
        copyFoodDataFromAssetsDB(db);
        db.beginTransaction();
    }

    //Updates the database foods table with new db from assets
    private void copyFoodDataFromAssetsDB(SQLiteDatabase db) {
        long start = System.nanoTime();
        String cloneDBPath;

        //Creating db copy of assets db
        try {
            // The asset sits inside the APK and has no file path, so it is copied to a real file
            // that ATTACH can open.
            cloneDBPath = cloneAssetsDBToLocalMem();
        } catch (IOException e) {
            // An Error rather than an exception, so ordinary catch (Exception) blocks do not
            // swallow it and opening the database fails.
            throw new Error("Error copying foodDataBase");
        }

        //Change database foods table to the one from assets
        //Drop and delete tables that the foods table depend on (and they will be recreated after)
        db.execSQL("DROP TABLE IF EXISTS Foods;");
        db.execSQL("DROP TABLE IF EXISTS Languages;"); //foodnames db needs this table
        db.execSQL("DROP TABLE IF EXISTS FoodNameTranslations;"); //Depends on foodsDbTable in assets too
        db.execSQL("ATTACH '" + cloneDBPath + "' AS other;");

        //Create tables and indexes after we deleted them
        db.execSQL(FoodsDBHelper.CREATE_FOODS_TABLE);
        db.execSQL(LanguagesDBHelper.CREATE_LANGUAGES_TABLE);
        db.execSQL(FoodsDBHelper.CREATE_FOOD_NAME_TRANSLATIONS_TABLE);

        // SELECT * maps columns by position. The asset tables must have exactly these columns in
        // this order. OR IGNORE keeps the first row for a repeated Food_ID or non-null Barcode and
        // skips the rest. Explicit ids are copied, so Language_ID values match the ones
        // FoodNameTranslations refers to.
        db.execSQL("INSERT OR IGNORE INTO Foods SELECT * FROM other.Foods;");
        db.execSQL("INSERT OR IGNORE INTO Languages SELECT * FROM other.Languages;");
        db.execSQL("INSERT OR IGNORE INTO FoodNameTranslations SELECT * FROM other.FoodNameTranslations;");

        //Unique index for barcode (will throw exception if some barcode is in 2 different entries)
        db.execSQL(FoodsDBHelper.CREATE_INDEX_FOODS_UNIQUE_BARCODE);

        // Must detach before the file is deleted below.
        db.execSQL("DETACH DATABASE other;");

        //Delete copy of assets db
        deleteAssetsDBFromLocalMem(cloneDBPath);
        LogUtils.d("TIME_TAG", "Time to attach, drop if exists, create, insert, detach foods table from assets: " + (System.nanoTime() - start) / 1000000);
    }

    //Creating a mem-copy of the 'foods.db' database from assets
    private String cloneAssetsDBToLocalMem() throws IOException {
        String outputFile = mContext.getFilesDir().getPath() + "/foods.db";
        try (InputStream assetsDBInputStream = mContext.getAssets().open("foods.db");
             OutputStream myOutput = new FileOutputStream(outputFile)) {

            //transfering bytes from inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read() returns -1 at end of stream, which ends the loop. An existing foods.db in the
            // files dir is overwritten.
            while ((length = assetsDBInputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Closing streams (also on a failure, by the try)
            myOutput.flush();
            myOutput.close();
            assetsDBInputStream.close();
        }

        return outputFile;
    }

    private void deleteAssetsDBFromLocalMem(String dbPath) {
        File dbFile = new File(dbPath);
        if (dbFile.exists()) dbFile.delete();
    }


    /**
     * A null or empty list yields the all-zero Food built above.
     */
    public Food getAllMacros(ArrayList<MealFood> listOfFoods) {
        //Stats are 0 by default
        Food todaysAllMacros = new Food("", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, MeasurementUnit.GRAMS.name(), MacroValuesFor.HUNDRED_GRAMS, -1, Food.DBType.REGULAR_FOOD_DB);

        if (listOfFoods != null) {
            for (MealFood mealFood: listOfFoods)
                todaysAllMacros.addFood(FoodUtils.calculateMacrosByAmount(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(), mealFood.getOriginalFood()));
        }

        return todaysAllMacros;
    }

    /////////////////////////////////////// Working Day Related Methods /////////////////////////////////////////

    public static void refreshDate() {
        // Keeps the picked calendar day but takes the current hour, minute and second. For
        // example, a day picked at 08:00:00 with the clock at 21:30:15 becomes that same day at
        // 21:30:15. Milliseconds are not reset.
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pickedDateObj.getTime()));
        calendar.set(Calendar.HOUR_OF_DAY, todayCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, todayCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, todayCalendar.get(Calendar.SECOND));
        pickedDateObj = calendar.getTime();
    }

    public static String getCurrentWorkingDate() {
        return Utils.getWorkingDayDateFormatted(pickedDateObj);
    }

    //////////////////////////////// Database Creation Exec scripts Based On Versions Helpers /////////////////////////////////////////

    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName) {
        // A missing asset raises IOException, which is only logged, so that step is skipped and
        // the upgrade goes on. SQL errors from the script are not caught and do propagate.
        if (TextUtils.isEmpty(fileName)) {
            Log.d(TAG, "SQL script file name is empty");
            return;
        }

        Log.d(TAG, "Script found. Executing...");
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;

        try {
            InputStream inputStream = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);

                }
            }
        }
    }

    /**
     * A statement ends only at a line whose last character is ';'. A ';' followed by trailing
     * spaces does not end it. Trigger bodies with a ';' at line end are cut apart. Text after the
     * last terminating line is never run.
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line).append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }
}
