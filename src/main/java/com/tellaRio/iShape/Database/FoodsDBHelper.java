/*
 * Defines the SQL for the Foods, UserCreatedFoods and FoodNameTranslations tables, and provides
 * static methods that read and write foods through the shared UserDataDB instance. The two readers
 * choose their query by foodTableType: the Foods query left-joins translations for
 * LanguagesDBHelper.currentAppLanguageId, while the user-created query selects every column. Both
 * pass rows to createFoodFromCursor, which finds columns by name, so each query must expose the
 * same column names. Inserts, updates and deletes touch only UserCreatedFoods, and
 * initAppLanguageId must run before reads for the join to choose the app's language.
 */
package com.tellaRio.iShape.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Utils.LogUtils;

import java.util.ArrayList;

/**
 * All data access here is static and goes through UserDataDB.getInstance().
 */
public class FoodsDBHelper {

    public static final String FOODS_TABLE_NAME = "Foods";
    public static final String FOOD_ID_COL = "Food_ID";
    public static final String DEFAULT_NAME_COLUMN = "DefaultName";
    public static final String NAME_COL = "Name";
    public static final String CALORIES_COLUMN = "Calories";
    public static final String PROTEIN_COL = "Protein";
    public static final String CARBOHYDRATES_COL = "Carbohydrates";
    public static final String FATS_COL = "Fats";
    public static final String SUGARS_COL = "Sugars";
    public static final String FIBER_COLUMN = "Fiber";
    public static final String SATURATED_COL = "Saturated";
    public static final String TRANS_COL = "Trans";
    public static final String CHOLESTEROL_COL = "Cholesterol";
    public static final String SODIUM_COL = "Sodium";
    public static final String AMOUNT_COL = "Amount";
    public static final String MEASUREMENT_UNIT_COLUMN = "measurement_unit";
    public static final String MACRO_VALUES_FOR_COL = "Macro_Values_For";
    public static final String SOURCE_LINK_COLUMN = "Source_Link";
    public static final String BARCODE_COLUMN = "Barcode";

    /**
     * Food_ID has no AUTOINCREMENT, so ids are either supplied or assigned by SQLite. Amount
     * defaults to 100, and Macro_Values_For defaults to '100GRAMS'. The name stored here is
     * DefaultName, and the readers produce the Name column from it. Barcode is UNIQUE, but SQLite
     * still allows several rows with a NULL barcode.
     */
    public static final String CREATE_FOODS_TABLE = "CREATE TABLE IF NOT EXISTS " + FoodsDBHelper.FOODS_TABLE_NAME +
            " (" +
            FOOD_ID_COL + " INTEGER NOT NULL PRIMARY KEY," +
            DEFAULT_NAME_COLUMN + " TEXT NOT NULL," +
            CALORIES_COLUMN + " REAL NOT NULL," +
            PROTEIN_COL + " REAL NOT NULL," +
            CARBOHYDRATES_COL + " REAL NOT NULL," +
            FATS_COL + " REAL NOT NULL," +
            SUGARS_COL + " REAL NOT NULL," +
            FIBER_COLUMN + " REAL NOT NULL," +
            SATURATED_COL + " REAL NOT NULL," +
            TRANS_COL + " REAL NOT NULL," +
            CHOLESTEROL_COL + " REAL NOT NULL," +
            SODIUM_COL + " REAL NOT NULL," +
            AMOUNT_COL + " REAL NOT NULL DEFAULT 100," +
            MEASUREMENT_UNIT_COLUMN + " TEXT," +
            MACRO_VALUES_FOR_COL + " TEXT NOT NULL DEFAULT '100GRAMS'," +
            SOURCE_LINK_COLUMN + " TEXT," +
            BARCODE_COLUMN + " TEXT UNIQUE" +
            ");";

    /**
     * IF NOT EXISTS lets this statement run against a database that already has the index.
     */
    public static final String  CREATE_INDEX_FOODS_UNIQUE_BARCODE = "CREATE UNIQUE INDEX IF NOT EXISTS 'idx_foods_unique_barcode' ON "
            + FOODS_TABLE_NAME + " (" + BARCODE_COLUMN + ");";

    public static final String USERCREATEDFOODS_TABLE_NAME = "UserCreatedFoods";
    /**
     * With AUTOINCREMENT, ids of deleted rows are not handed out again. Amount and
     * Macro_Values_For have no defaults, so every insert must supply them. The column is called
     * Name, which is what createFoodFromCursor reads under SELECT *.
     */
    public static final String CREATE_USER_CREATED_FOODS_TABLE = "CREATE TABLE " + USERCREATEDFOODS_TABLE_NAME +
            " (" +
            FOOD_ID_COL + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            NAME_COL + " TEXT NOT NULL," +
            CALORIES_COLUMN + " REAL NOT NULL," +
            PROTEIN_COL + " REAL NOT NULL," +
            CARBOHYDRATES_COL + " REAL NOT NULL," +
            FATS_COL + " REAL NOT NULL," +
            SUGARS_COL + " REAL NOT NULL," +
            FIBER_COLUMN + " REAL NOT NULL," +
            SATURATED_COL + " REAL NOT NULL," +
            TRANS_COL + " REAL NOT NULL," +
            CHOLESTEROL_COL + " REAL NOT NULL," +
            SODIUM_COL + " REAL NOT NULL," +
            AMOUNT_COL + "  REAL NOT NULL," +
            MACRO_VALUES_FOR_COL + " TEXT NOT NULL," +
            BARCODE_COLUMN + " TEXT UNIQUE" +
            ");";

    public static final String FOOD_NAME_TRANSLATIONS_TABLE_NAME = "FoodNameTranslations";
    public static final String TRANSLATION_COLUMN = "Translation";
    /**
     * The composite primary key allows at most one translation per food and language, so the
     * readers' LEFT JOIN yields at most one row per food.
     */
    public static final String CREATE_FOOD_NAME_TRANSLATIONS_TABLE = "CREATE TABLE " + FOOD_NAME_TRANSLATIONS_TABLE_NAME + " (" +
            FOOD_ID_COL + " INTEGER," +
            LanguagesDBHelper.LANGUAGE_ID_COLUMN + " INTEGER," +
            TRANSLATION_COLUMN + " TEXT NOT NULL," +
            "FOREIGN KEY(" + FOOD_ID_COL + ") REFERENCES " + FOODS_TABLE_NAME + "(" + FOOD_ID_COL + ")," +
            "PRIMARY KEY(" + FOOD_ID_COL + "," + LanguagesDBHelper.LANGUAGE_ID_COLUMN + ")," +
            "FOREIGN KEY(" + LanguagesDBHelper.LANGUAGE_ID_COLUMN + ") REFERENCES " + LanguagesDBHelper.LANGUAGES_TABLE_NAME + "(" + LanguagesDBHelper.LANGUAGE_ID_COLUMN + ")" +
            ");";

    public static final String heb_name_col = "Heb_Name";

    /**
     * Name given to the placeholder food that getFood returns when no row matches.
     */
    private static final String UNKNOWN_FOOD_NAME = "Unknown food";

    private Context context;

    public FoodsDBHelper(Context context) {
        this.context = context;
    }

    // Return the food with the given foodId.
    public static Food getFood(int foodId, int foodTableType) {
        // COALESCE takes the translation when the join found one and otherwise DefaultName,
        // aliased as Name so the cursor reader finds it. For example, a food with DefaultName
        // "Apple" and no translation in the current language comes back as "Apple".
        String name_translation = "COALESCE(t.Translation, f.DefaultName) Name, ";
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
        // The language condition sits in the ON clause rather than in WHERE. Foods without a
        // translation therefore stay in the result with a NULL Translation instead of being
        // dropped.
        String queryString = "SELECT f." + FOOD_ID_COL + ", " +
                name_translation +
                CALORIES_COLUMN + ", " +
                PROTEIN_COL + ", " +
                CARBOHYDRATES_COL + ", " +
                FATS_COL + ", " +
                SUGARS_COL + ", " +
                FIBER_COLUMN + ", " +
                SATURATED_COL + ", " +
                TRANS_COL + ", " +
                CHOLESTEROL_COL + ", " +
                SODIUM_COL + ", " +
                AMOUNT_COL + ", " +
                MEASUREMENT_UNIT_COLUMN + ", " +
                MACRO_VALUES_FOR_COL + ", " +
                SOURCE_LINK_COLUMN + ", " +
                BARCODE_COLUMN + " FROM " +
                FOODS_TABLE_NAME + " f LEFT JOIN " +
                FOOD_NAME_TRANSLATIONS_TABLE_NAME + " t ON t." +
                FOOD_ID_COL + " = f." + FOOD_ID_COL + " AND t." +
                LanguagesDBHelper.LANGUAGE_ID_COLUMN + " = " + LanguagesDBHelper.currentAppLanguageId +
                " WHERE f." + FOOD_ID_COL + " = " + foodId;
        // Only the ordinal of USER_CREATED_FOODS_DB switches to the user table; any other value
        // uses the Foods query. createFoodFromCursor later turns this same number back into a
        // DBType.
        if (foodTableType == Food.DBType.USER_CREATED_FOODS_DB.ordinal()) {
            // The quoted id still matches the INTEGER key, because SQLite applies the column's
            // numeric affinity to the text literal.
            queryString = "SELECT * FROM " + USERCREATEDFOODS_TABLE_NAME + " WHERE " + FOOD_ID_COL + " = '" + foodId + "'";
        }

        Cursor cursor = db.rawQuery(queryString, null);
        // moveToFirst is false when no row matches; otherwise only the first row is read. Since
        // Food_ID is the primary key, there is at most one row. The cursor is closed on both paths
        // before returning.
        if (cursor.moveToFirst()) {
            Food food = createFoodFromCursor(cursor, foodTableType);
            cursor.close();
            return food;
        }
        cursor.close();
        // If we didn't find a food in the database, return some default values. (An empty food)
        Food unknownFood = new Food(UNKNOWN_FOOD_NAME, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, MeasurementUnit.GRAMS.name(), MacroValuesFor.HUNDRED_GRAMS, -1, Food.DBType.REGULAR_FOOD_DB);
        return unknownFood;
    }

    /**
     * The caller must already have positioned the cursor on a row. Columns are looked up by name,
     * so the column order in the query does not matter, only the names. Source_Link and Barcode
     * are selected by the Foods query but not read here.
     */
    private static Food createFoodFromCursor(Cursor cursor, int foodTableType) {
        //First, acquire the variables
        int id = cursor.getInt(cursor.getColumnIndex(FOOD_ID_COL));
        String name = cursor.getString(cursor.getColumnIndex(NAME_COL));
        double calories = cursor.getDouble(cursor.getColumnIndex(CALORIES_COLUMN));
        double protein = cursor.getDouble(cursor.getColumnIndex(PROTEIN_COL));
        double carbohydrates = cursor.getDouble(cursor.getColumnIndex(CARBOHYDRATES_COL));
        double fats = cursor.getDouble(cursor.getColumnIndex(FATS_COL));
        double sugars = cursor.getDouble(cursor.getColumnIndex(SUGARS_COL));
        double fiber = cursor.getDouble(cursor.getColumnIndex(FIBER_COLUMN));
        double saturated = cursor.getDouble(cursor.getColumnIndex(SATURATED_COL));
        double trans = cursor.getDouble(cursor.getColumnIndex(TRANS_COL));
        double cholesterol = cursor.getDouble(cursor.getColumnIndex(CHOLESTEROL_COL));
        double sodium = cursor.getDouble(cursor.getColumnIndex(SODIUM_COL));
        double amount = cursor.getDouble(cursor.getColumnIndex(AMOUNT_COL));
        String measurementUnit = cursor.getString(cursor.getColumnIndex(MEASUREMENT_UNIT_COLUMN));
        String macroValuesFor = cursor.getString(cursor.getColumnIndex(MACRO_VALUES_FOR_COL));
        // A row holding the column default '100GRAMS' is not an enum constant name, since Java
        // identifiers cannot start with a digit. valueOf then throws, the catch below swallows it,
        // and HUNDRED_GRAMS is kept.
        MacroValuesFor convertedMacroValuesFor = MacroValuesFor.HUNDRED_GRAMS;
        try {
            convertedMacroValuesFor = MacroValuesFor.valueOf(macroValuesFor);
        } catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        // Then, create a new food object with all these variables and return it.
        Food food = new Food(
                name,
                calories,
                protein,
                carbohydrates,
                fats,
                sugars,
                fiber,
                saturated,
                trans,
                cholesterol,
                sodium,
                amount,
                measurementUnit,
                convertedMacroValuesFor,
                id,
                Food.DBType.values()[foodTableType]
        );

        return food;
    }

    /**
     * Runs the same query as getFood without the id filter and returns one Food per row. There is
     * no ORDER BY, so the rows come in whatever order SQLite returns them.
     */
    public static ArrayList<Food> getAllFoodRows(int foodTableType) {
        long oldTime = System.nanoTime();
        String name_translation = "COALESCE(t.Translation, f.DefaultName) Name, ";
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
        String queryString = "SELECT f." + FOOD_ID_COL + ", " +
                name_translation +
                CALORIES_COLUMN + ", " +
                PROTEIN_COL + ", " +
                CARBOHYDRATES_COL + ", " +
                FATS_COL + ", " +
                SUGARS_COL + ", " +
                FIBER_COLUMN + ", " +
                SATURATED_COL + ", " +
                TRANS_COL + ", " +
                CHOLESTEROL_COL + ", " +
                SODIUM_COL + ", " +
                AMOUNT_COL + ", " +
                MEASUREMENT_UNIT_COLUMN + ", " +
                MACRO_VALUES_FOR_COL + ", " +
                SOURCE_LINK_COLUMN + ", " +
                BARCODE_COLUMN + " FROM " +
                FOODS_TABLE_NAME + " f LEFT JOIN " +
                FOOD_NAME_TRANSLATIONS_TABLE_NAME + " t ON t." +
                FOOD_ID_COL + " = f." + FOOD_ID_COL + " AND t." +
                LanguagesDBHelper.LANGUAGE_ID_COLUMN + " = " + LanguagesDBHelper.currentAppLanguageId;
        if(foodTableType==Food.DBType.USER_CREATED_FOODS_DB.ordinal()) {
            queryString = "select * from " + USERCREATEDFOODS_TABLE_NAME;
        }

        Cursor cursor = db.rawQuery(queryString, null);

        ArrayList<Food> foodList = new ArrayList<>();
        // Starting from before the first row, moveToNext visits every row; an empty table gives an
        // empty list.
        while (cursor.moveToNext()) {
            Food runner = createFoodFromCursor(cursor, foodTableType);
            foodList.add(runner);
            LogUtils.d(" FOOD_FROM_DB", "NEW FOOD");
        }
        cursor.close();
        // Long division by 1,000,000 logs whole milliseconds, so 2,700,000 ns is logged as 2.
        LogUtils.d("UserCreatedFoodsDB","Time to fetch all food rows: " + (System.nanoTime()-oldTime)/1000000);
        return foodList;
    }

    /**
     * Food_ID is left out so that AUTOINCREMENT assigns it. The new rowid returned by insert, or
     * -1 if the insert fails, is cast to int and stored on the same Food object, which is then
     * returned. Barcode is not written, so it stays NULL.
     */
    public static Food insertUserCreatedFood(Food newFood) {
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();

        ContentValues insertValues = new ContentValues();
        insertValues.put(NAME_COL, newFood.getName());
        insertValues.put(CALORIES_COLUMN, newFood.getCalories());
        insertValues.put(PROTEIN_COL, newFood.getProtein());
        insertValues.put(CARBOHYDRATES_COL, newFood.getCarbohydrates());
        insertValues.put(FATS_COL, newFood.getFats());
        insertValues.put(SUGARS_COL, newFood.getSugars());
        insertValues.put(FIBER_COLUMN, newFood.getFiber());
        insertValues.put(SATURATED_COL, newFood.getSaturatedFats());
        insertValues.put(TRANS_COL, newFood.getTransFats());
        insertValues.put(CHOLESTEROL_COL, newFood.getCholesterol());
        insertValues.put(SODIUM_COL, newFood.getSodium());
        insertValues.put(AMOUNT_COL, newFood.getAmount());
        String measurementUnit = newFood.getMeasurementUnit();
        // The comparison is case-sensitive: only the exact name "SERVING" is lowered to "serving",
        // and the Food is updated so it matches what is stored. Other units are stored unchanged.
        if (measurementUnit.equals(MeasurementUnit.SERVING.name()))
        {
            measurementUnit = measurementUnit.toLowerCase();
            newFood.setMeasurementUnit(measurementUnit);
        }
        insertValues.put(MEASUREMENT_UNIT_COLUMN, measurementUnit);
        insertValues.put(MACRO_VALUES_FOR_COL, newFood.getMacroValuesFor().name());

        long insertedRow = db.insert(USERCREATEDFOODS_TABLE_NAME, null, insertValues);
        newFood.setId((int) insertedRow);

        return newFood;
    }

    /**
     * Rewrites every listed column of the row whose Food_ID equals the food's id. Food_ID is put
     * back with the same value, so the key does not change. If no row has that id, nothing is
     * changed, and the count returned by update is not checked.
     */
    public static void updateUserCreatedFood(Food newFood) {
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
        ContentValues updateValues = new ContentValues();

        updateValues.put(FOOD_ID_COL, newFood.getId());
        updateValues.put(NAME_COL, newFood.getName());
        updateValues.put(CALORIES_COLUMN, newFood.getCalories());
        updateValues.put(PROTEIN_COL, newFood.getProtein());
        updateValues.put(CARBOHYDRATES_COL, newFood.getCarbohydrates());
        updateValues.put(FATS_COL, newFood.getFats());
        updateValues.put(SUGARS_COL, newFood.getSugars());
        updateValues.put(FIBER_COLUMN, newFood.getFiber());
        updateValues.put(SATURATED_COL, newFood.getSaturatedFats());
        updateValues.put(TRANS_COL, newFood.getTransFats());
        updateValues.put(CHOLESTEROL_COL, newFood.getCholesterol());
        updateValues.put(SODIUM_COL, newFood.getSodium());
        String measurementUnit = newFood.getMeasurementUnit();
        if (measurementUnit.equals(MeasurementUnit.SERVING.name()))
        {
            measurementUnit = measurementUnit.toLowerCase();
            newFood.setMeasurementUnit(measurementUnit);
        }
        updateValues.put(MEASUREMENT_UNIT_COLUMN, measurementUnit);
        updateValues.put(AMOUNT_COL, newFood.getAmount());
        updateValues.put(MACRO_VALUES_FOR_COL, newFood.getMacroValuesFor().name());

        db.update(USERCREATEDFOODS_TABLE_NAME, updateValues, FOOD_ID_COL + "='" + newFood.getId() + "'", null);

    }

    /**
     * Deletes only from UserCreatedFoods; an id with no row deletes nothing and raises no error.
     */
    public static void removeUserCreatedFood(int id) {
        SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM " + USERCREATEDFOODS_TABLE_NAME + " WHERE " + FOOD_ID_COL + "= '" + id + "'");
    }


}
