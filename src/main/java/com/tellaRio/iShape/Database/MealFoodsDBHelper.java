/*
 * Stores and reads the foods that belong to meals, one MealFoods row per food per meal, keyed by
 * food id, meal id and the ordinal of the food's Food.DBType. The read methods join MealFoods to
 * Meals on Meal_ID and keep only meals dated UserDataDB.getCurrentWorkingDate(). Every row they
 * read passes through cursorToMealFood, which also deletes rows whose food lookup comes back with
 * id -1. Writes build SQL by string concatenation and run it on the shared UserDataDB writable
 * database. insertMealFood and updateMealFoodMealId read SELECT CHANGES() right after their
 * statement to learn whether a row was written, and a successful move can hand off to
 * MealsDBHelper.removeMeal.
 */
package com.tellaRio.iShape.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Utils.DBUtils;
import com.tellaRio.iShape.Utils.LogUtils;

import java.util.ArrayList;

public class MealFoodsDBHelper {
	//region private const values
	private static final String TAG = "MealFoodsDBHelper";
	//endregion

	//region public static const values
	/* Table name */
	public static final String MEALFOODS_TABLE_NAME = "MealFoods";

	/* Column names */
	public static final String FOOD_ID_COLUMN            = "Food_ID";
	public static final String MEAL_ID_COLUMN            = "Meal_ID";
	/**
	 * Holds the ordinal of Food.DBType rather than a name, so reordering that enum's constants
	 * would change the meaning of rows already stored.
	 */
	public static final String FOOD_DB_TYPE          = "Food_DB_Type";
	public static final String AMOUNT_COLUMN            = "amount";
	public static final String MEASUREMENT_UNIT_COLUMN  = "measurement_unit";

	/* Table Creations */
	public static final String CREATE_MEAL_FOODS_TABLE =
		"CREATE TABLE " + MEALFOODS_TABLE_NAME + " (" +
		FOOD_ID_COLUMN           + " INTEGER NOT NULL," +
		MEAL_ID_COLUMN           + " INTEGER NOT NULL," +
		"Food_Grams REAL NOT NULL," +
		FOOD_DB_TYPE             + " INTEGER NOT NULL," +
		"FOREIGN KEY(" + FOOD_ID_COLUMN + ") REFERENCES Foods(Food_ID),"
		+ "FOREIGN KEY(" + MEAL_ID_COLUMN + ") REFERENCES " + MealsDBHelper.MEALS_TABLE_NAME + "(" + MealsDBHelper.MEAL_ID_COLUMN + ")," +
		"PRIMARY KEY(" + FOOD_ID_COLUMN + "," + MEAL_ID_COLUMN + "," + FOOD_DB_TYPE + ")" +
			");";

	/* Index Creations */
	public static final String CREATE_INDEX_MEALFOODS_MEALID =
		"CREATE INDEX IF NOT EXISTS 'idx_mealfoods_mealid' ON " + MealFoodsDBHelper.MEALFOODS_TABLE_NAME + " (" + MealFoodsDBHelper.MEAL_ID_COLUMN + ");";
	//endregion

	//region public methods

	/* Meal Foods Methods */
	public static MealFood cursorToMealFood(Cursor cursor){
		// Columns are looked up by name, so the cursor must carry Food_ID, Meal_ID, amount,
		// measurement_unit and Food_DB_Type, as both select queries in this class do.
		int foodId   = cursor.getInt(cursor.getColumnIndex(FOOD_ID_COLUMN));
		int mealId       = cursor.getInt(cursor.getColumnIndex(MEAL_ID_COLUMN));
		// The amount is read as a float and widened to double, so it carries float precision.
		double amount    = cursor.getFloat(cursor.getColumnIndex(AMOUNT_COLUMN));
		String measurementUnit = cursor.getString(cursor.getColumnIndex(MEASUREMENT_UNIT_COLUMN));
		int foodDBTypeInt      = cursor.getInt(cursor.getColumnIndex(FOOD_DB_TYPE));
		// The stored integer is used as an index into values(); a value outside that range throws
		// ArrayIndexOutOfBoundsException.
		Food.DBType dbType     = Food.DBType.values()[foodDBTypeInt];

		// When the food lookup reports id -1, the row is deleted at once, yet a MealFood is still
		// built and returned below, so the caller sees it on this read and no longer on the next.
		if(FoodsDBHelper.getFood(foodId, foodDBTypeInt).getId() == -1){
			//means the Food of the meal food was removed
			MealFoodsDBHelper.removeFoodInMeal(mealId, foodId, foodDBTypeInt);
		}

		return new MealFood(foodId,mealId,amount, measurementUnit, dbType);
	}

	/**
	 * Returns the foods of one meal only if that meal is dated the current working date; a meal
	 * from any other date yields an empty list.
	 */
	public static ArrayList<MealFood> getMealFoods(int mealId){
		long iterationTime = System.nanoTime();

		// The date goes into the SQL as a quoted text literal, while mealId is concatenated as a
		// bare number.
		String mealTodayString = "'" + UserDataDB.getCurrentWorkingDate() + "'";
		String query =
			"SELECT " + FOOD_ID_COLUMN + ", " +
					MEAL_ID_COLUMN + ", " +
					AMOUNT_COLUMN + ", " +
					MEASUREMENT_UNIT_COLUMN + ", " +
					FOOD_DB_TYPE +
			" FROM " + MEALFOODS_TABLE_NAME +
			" INNER JOIN " + MealsDBHelper.MEALS_TABLE_NAME + " USING(" + MealsDBHelper.MEAL_ID_COLUMN + ")" +
			" WHERE " + MealsDBHelper.MEAL_DATE_COLUMN + " = " + mealTodayString +
			" AND " + MEAL_ID_COLUMN + " = " + mealId +
			";";

		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery(query,null);

		ArrayList<MealFood> result = new ArrayList<>();
		// moveToFirst is false on an empty result, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				MealFood mealFood = cursorToMealFood(cursor);
				result.add(mealFood);
				cursor.moveToNext();
			}
		}

		cursor.close();

		// Elapsed time is converted from nanoseconds to whole milliseconds by integer division,
		// e.g. 2,700,000 ns gives 2.
		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to get foods of meal(id:" + mealId + "): (Fetching from db)" + resultTime);

		return result;
	}

	/**
	 * Same join as getMealFoods without the meal filter, so it gathers the foods of every meal
	 * dated the current working date.
	 */
	public static ArrayList<MealFood> getAllMealFoodsToday(){
		long iterationTime = System.nanoTime();

		ArrayList<MealFood> mealFoods = new ArrayList<>();

		String query =
			"SELECT " + FOOD_ID_COLUMN + ", " +
					MEAL_ID_COLUMN + ", " +
					AMOUNT_COLUMN + ", " +
					MEASUREMENT_UNIT_COLUMN + ", " +
					FOOD_DB_TYPE +
			" FROM " + MEALFOODS_TABLE_NAME +
			" INNER JOIN " + MealsDBHelper.MEALS_TABLE_NAME + " USING(" + MealsDBHelper.MEAL_ID_COLUMN + ")" +
			" WHERE " + MealsDBHelper.MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";

		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();

		Cursor cursor = db.rawQuery(query,null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				MealFood mealFood = cursorToMealFood(cursor);
				mealFoods.add(mealFood);
				cursor.moveToNext();
			}
		}

		cursor.close();

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time get all foods today: " + resultTime);

		return mealFoods;
	}

	/**
	 * Deletes by meal id alone, with no date check; removeMeal and updateOrInsertMealFoods call it
	 * before removing or refilling a meal.
	 */
	public static void removeAllMealFoods(long mealId){
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();

		db.execSQL("DELETE FROM " + MEALFOODS_TABLE_NAME +
				" WHERE " + MEAL_ID_COLUMN + " = " + mealId);
	}

	public static void removeFoodInMeal(int mealId, int foodId, int foodDBType){
		long iterationTime = System.nanoTime();

		// Food_ID and Food_DB_Type are not Meals columns, so inside the subquery they refer to the
		// outer MealFoods row; only the row matching all three keys is deleted, and only while a
		// Meals row with that id exists.
		UserDataDB.getInstance().getWritableDatabase().execSQL("DELETE FROM " + MEALFOODS_TABLE_NAME +
				" WHERE " + MEAL_ID_COLUMN + " IN " +
				"(SELECT " + MEAL_ID_COLUMN + " FROM " + MealsDBHelper.MEALS_TABLE_NAME +
				" WHERE " + MEAL_ID_COLUMN + " = " + mealId +
				" AND " + FOOD_ID_COLUMN +
				" = " + foodId + "  AND " + FOOD_DB_TYPE + " = " + foodDBType + ")");

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to REMOVE food in meal in eating day " + resultTime);
	}

	/**
	 * Inserts a new food into an external food-meal.
	 * @return Returns a boolean representing whether the insertion was successful or not - as insertion is setup to use conflict ignore if there is an sql conflict(since food is duplicate) it will not be inserted, then also false returned.
	 */
	public static boolean insertMealFood(long newMealId, MealFood mealFood){
		// The unit is the only text value, passed through DBUtils.replaceSingleQuote before being
		// placed inside quotes; the numeric values are inlined directly.
		String measurementUnitStr = DBUtils.replaceSingleQuote(mealFood.getMeasurementUnit());
		String query =
			"INSERT OR IGNORE INTO " + MEALFOODS_TABLE_NAME +
				" (" + FOOD_ID_COLUMN +
				", " + MEAL_ID_COLUMN +
				", " + AMOUNT_COLUMN +
				", " + MEASUREMENT_UNIT_COLUMN +
				", " + FOOD_DB_TYPE +
			") VALUES(" +
					mealFood.getOriginalFood().getId() +
				", " + newMealId +
				", " + mealFood.getUnitAmount() +
				", '" + measurementUnitStr + "'" +
				", " + mealFood.getDbType().ordinal() +
			")";

		UserDataDB.getInstance().getWritableDatabase().execSQL(query);

		boolean rowsChanged = false;
		// CHANGES() counts rows changed by the most recent insert, update or delete on this
		// connection, so it must run straight after the insert; an insert ignored on a key
		// conflict gives 0 and the method returns false.
		String changesQuery = "SELECT CHANGES()";
		Cursor changesCursor = UserDataDB.getInstance().getWritableDatabase().rawQuery(changesQuery, null);
		int changes = 0;
		if (changesCursor.moveToFirst()) {
			changes = changesCursor.getInt(0);
		}
		changesCursor.close();
		if (changes == 1) rowsChanged = true;

		return rowsChanged;
	}

	public static void updateOrInsertMealFoods(int mealId, ArrayList<Food> foodItemArrayList){
		long iterationTime = System.nanoTime();

		// Clearing the meal first means foods missing from the list disappear, so the list fully
		// replaces the meal's contents.
		removeAllMealFoods(mealId);
		for (Food food : foodItemArrayList) {
			String query =
				"INSERT OR IGNORE INTO " + MealFoodsDBHelper.MEALFOODS_TABLE_NAME +
					" (" + MealFoodsDBHelper.FOOD_ID_COLUMN +", " + MealFoodsDBHelper.MEAL_ID_COLUMN + ", " + MealFoodsDBHelper.AMOUNT_COLUMN + ", " + MealFoodsDBHelper.FOOD_DB_TYPE + ")" +
					" VALUES (" + food.getId() + ", " + mealId + ", " + food.getAmount() + ", " + food.getDBType().ordinal() + ");";
			// execSQL runs one statement, so the update goes on its own.
			String update =
						"UPDATE " + MealFoodsDBHelper.MEALFOODS_TABLE_NAME +
						" SET " + MealFoodsDBHelper.AMOUNT_COLUMN + " = " + food.getAmount() +
						" WHERE " + MealFoodsDBHelper.MEAL_ID_COLUMN + " = " + mealId +
						" AND " + MealFoodsDBHelper.FOOD_ID_COLUMN + " = " + food.getId() + " AND " + FOOD_DB_TYPE + " = " + food.getDBType().ordinal();

			// The insert runs before the update, so the update always finds a row. With two list
			// entries sharing id and type, amounts 100 then 150, the second insert is ignored and
			// its update leaves one row with 150. These inserts set no measurement unit.
			UserDataDB.getInstance().getWritableDatabase().execSQL(query);
			UserDataDB.getInstance().getWritableDatabase().execSQL(update);
		}

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to REINSERT a meal foods" + resultTime);
	}

	/**
	 * Updates the Meal Id of a specific food.
	 * @return True if the selected unit.Food moved to a different meal, False otherwise(if food moved to the same food-meal it was from (meaning the newMealId was equal to old one), or it failed to update).
	 */
	public static boolean updateMealFoodMealId(Context context, int isDeleteMealWhenNoItems, MealFood selectedMealFood, int newMealId){
		long iterationTime = System.nanoTime();

		// Moving a food to the meal it is already in is reported as no move, and nothing is
		// written.
		if(selectedMealFood.getMealId() == newMealId) return false;

		// OR IGNORE makes a key conflict, where the target meal already holds the same food and
		// type, leave the row in its old meal; CHANGES() then reads 0 and the method returns
		// false.
		UserDataDB.getInstance().getWritableDatabase().execSQL("UPDATE OR IGNORE " + MealFoodsDBHelper.MEALFOODS_TABLE_NAME +
				" SET " + MealFoodsDBHelper.MEAL_ID_COLUMN + " = " + newMealId +
				" WHERE " + MealFoodsDBHelper.FOOD_ID_COLUMN + " = " + selectedMealFood.getFoodId() +
				" AND " + MealFoodsDBHelper.MEAL_ID_COLUMN + " = " + selectedMealFood.getMealId() +
				" AND " + FOOD_DB_TYPE + " = " + selectedMealFood.getDbType().ordinal());

		boolean rowsChanged = false;
		String changesQuery = "SELECT CHANGES()";
		Cursor changesCursor = UserDataDB.getInstance().getWritableDatabase().rawQuery(changesQuery, null);
		int changes = 0;
		if (changesCursor.moveToFirst()) {
			changes = changesCursor.getInt(0);
		}
		changesCursor.close();
		if (changes == 1) rowsChanged = true;

		if(rowsChanged){
			// With the flag set to 1, removeMeal is called on the old meal after a successful
			// move; it deletes any foods still in that meal and closes the gap in meal positions.
			if(isDeleteMealWhenNoItems == 1){
				MealsDBHelper.removeMeal(context, selectedMealFood.getMealId());
			}
		}

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to UPDATE food in meal in eating day " + resultTime);

		return rowsChanged;
	}

	public static void updateMealFood(MealFood mealFood){
		long iterationTime = System.nanoTime();

		String cleanMeasurementUnit = DBUtils.replaceSingleQuote(mealFood.getMeasurementUnit());
		// All three key columns identify the row; if none matches, nothing changes and no error is
		// raised.
		String query = "UPDATE " + MEALFOODS_TABLE_NAME +
			" SET " + AMOUNT_COLUMN + " = " + mealFood.getUnitAmount() +
			", " + MEASUREMENT_UNIT_COLUMN + " = " + "'" + cleanMeasurementUnit + "'" +
			" WHERE " + FOOD_ID_COLUMN + " = " + mealFood.getFoodId() +
			" AND " + MEAL_ID_COLUMN + " = " + mealFood.getMealId() +
			" AND " + FOOD_DB_TYPE + " = " + mealFood.getDbType().ordinal();
		UserDataDB dbHelper = UserDataDB.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(query);

		LogUtils.d(TAG, "Updated food with id:" + mealFood.getFoodId() + ", and mealId: " + mealFood.getMealId() + " successfully to grams: " + mealFood.getUnitAmount());

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to UPDATE food in meal in eating day " + resultTime);
	}

	//endregion
}
