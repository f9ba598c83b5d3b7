/*
 * Keeps the Meals table: one row per meal, holding a name, a date string and a position that
 * orders the meals within a date. Most queries are scoped to UserDataDB.getCurrentWorkingDate().
 * Appending a meal takes that day's highest position plus one, moveMealUp and moveMealDown swap a
 * meal with its neighbour, and removeMeal closes the gap left behind. Position 0 is a slot the
 * move methods never enter or leave. Each meal's foods live in MealFoodsDBHelper's table and are
 * inserted or deleted together with the meal.
 */
package com.tellaRio.iShape.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellaRio.iShape.Models.Meal;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Utils.DBUtils;
import com.tellaRio.iShape.Utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MealsDBHelper {
	//region private const values
	private static final String MEAL_NAME_COLUMN = "Meal_Name";
	/**
	 * Orders meals within one date; 0 is used for meals inserted at the beginning, and appended
	 * meals take positions from 1 upward.
	 */
	private static final String MEAL_POS_COLUMN = "Meal_Pos";
	private static final String TAG = "MealsDBHelper";
	//endregion

	//region public static const values
	/* Table name */
	public static final String MEALS_TABLE_NAME = "Meals";

	/* Key scheme */
	public static final long DEFAULT_MEAL_ID = -1L;

	/* Column names */
	public static final String MEAL_ID_COLUMN   = "Meal_ID";
	public static final String MEAL_DATE_COLUMN = "Date";

	/* Table creation */
	public static final String CREATE_MEALS_TABLE =
		"CREATE TABLE " + MEALS_TABLE_NAME + " (" +
		MEAL_ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
		MEAL_NAME_COLUMN + " TEXT NOT NULL," +
		MEAL_POS_COLUMN +  " INTEGER NOT NULL,"  +
		MEAL_DATE_COLUMN + " TEXT NOT NULL"
		+ ");";

	/* Index creation */
	public static final String CREATE_INDEX_MEALS_DATE_MEALPOSASC =
		"CREATE INDEX IF NOT EXISTS idx_meals_date_mealposASC ON " +
			MealsDBHelper.MEALS_TABLE_NAME + " (" + MealsDBHelper.MEAL_DATE_COLUMN + ", " + MealsDBHelper.MEAL_POS_COLUMN + "    ASC);";
	/**
	 * Serves the name-and-date lookups in getMealId and isMealNotExistsToday.
	 */
	public static final String CREATE_INDEX_MEALS_NAME_DATE =
		"CREATE INDEX IF NOT EXISTS 'idx_meals_name_and_date' ON " + MealsDBHelper.MEALS_TABLE_NAME + " (" + MealsDBHelper.MEAL_NAME_COLUMN + ", " + MealsDBHelper.MEAL_DATE_COLUMN + ");";
	//endregion

	//region private methods

	private static int getNewMealPosToInsertAt() {
		//selects the maximum value of the column "Meal_Pos" which is used to find the newest appended pos for order
		String query = "SELECT MAX(" + MEAL_POS_COLUMN + ") FROM " + MEALS_TABLE_NAME +" "+
			"WHERE " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";
        Cursor cursor = UserDataDB.getInstance().getWritableDatabase().rawQuery(query, null);
        int newMealPos = -1;

        // The aggregate always returns one row; with no meals that day MAX is NULL, which the
        // cursor reads as 0, so the first appended meal gets position 1, while a maximum of 3
        // gives 4.
        if (cursor.moveToFirst()) newMealPos = cursor.getInt(0);
        newMealPos += 1;//returns the max pos but we want to insert at the newest pos(appended)
        cursor.close();
        return newMealPos;
    }
	//endregion

	//region public methods

	public static boolean isValidMealId(long mealId){
		// The only check is against DEFAULT_MEAL_ID; any other id passes, whether or not such a
		// meal exists.
		return mealId != DEFAULT_MEAL_ID;
	}

	public static long insertMeal(String mealName, ArrayList<MealFood> currentFoods, boolean toInsertToBeginning){
		long iterationTime = System.nanoTime();

		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		int mealPos = 0;
		// Inserting at the beginning uses position 0 and shifts no other meal.
		if (!toInsertToBeginning) {
			mealPos = getNewMealPosToInsertAt();
		}
		ContentValues mealValues = new ContentValues();
		mealValues.put(MEAL_NAME_COLUMN, mealName);
		mealValues.put(MEAL_POS_COLUMN, mealPos);
		mealValues.put(MEAL_DATE_COLUMN, UserDataDB.getCurrentWorkingDate());
		// On failure insert returns -1; the foods are then skipped, and that -1 is returned.
		long insertedMealId = db.insert(MEALS_TABLE_NAME, null, mealValues);

		if (insertedMealId != -1) {
			for (MealFood mealFood : currentFoods) {
				// Each insertMealFood result is ignored, so a food already present in the meal
				// under the same key is silently skipped.
				MealFoodsDBHelper.insertMealFood(insertedMealId, mealFood);
			}
		}
		else{
			LogUtils.e(TAG, "Error inserting a meal, returned mealId -1, foods was not added.");
		}

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to INSERT food in meal in eating day "  + resultTime);

		return insertedMealId;
	}

	public static void updateMealName(long mealId, String newMealName){
		/* Update meal name */
		UserDataDB.getInstance().getWritableDatabase().execSQL("UPDATE " + MEALS_TABLE_NAME +
				" SET " + MEAL_NAME_COLUMN + " = ?" +
				" WHERE " + MEAL_ID_COLUMN + " = " + mealId, new Object[]{newMealName});
	}

	public static void removeMeal(Context context, long mealId){
		long iterationTime = System.nanoTime();

		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		String dateStr = UserDataDB.getCurrentWorkingDate();

		//remove the meal, and if it is not the first meal - do decrement on all meal poses next to it, to make sure the ordering works.
		MealFoodsDBHelper.removeAllMealFoods(mealId);
		// The position must be read before the meal row is deleted below, since afterwards there
		// is nothing to read.
		int mealPos = DBUtils.getFirstColumnInt(db, "SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_ID_COLUMN + " = " + mealId);
		// Removing a meal at position 0 shifts nothing. With meals at 1, 2 and 3, removing the one
		// at 2 moves the third to 2.
		if (mealPos != 0) {
			// The subquery also filters by date; for a meal not dated the working date it yields
			// NULL, the comparison is never true, and no positions shift.
			db.execSQL("UPDATE " + MEALS_TABLE_NAME +
				" SET " + MEAL_POS_COLUMN + " = " + MEAL_POS_COLUMN + " -1" +
				" WHERE " + MEAL_POS_COLUMN + " > (SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_ID_COLUMN + " = " + mealId + " AND " + MEAL_DATE_COLUMN + " = '" + dateStr + "')" +
				" AND " + MEAL_DATE_COLUMN + " = '" + dateStr + "'");
		}
		db.execSQL("DELETE FROM " + MEALS_TABLE_NAME +
				" WHERE " + MEAL_ID_COLUMN + " = " + mealId);

		// If the removed meal is the one recorded as today's last custom meal, that record is
		// cleared so it no longer points at a deleted meal.
		if (UserStatsDBHelper.getLastCustomMealIdToday() == (int) mealId) {
			UserStatsDBHelper.cleanLastCustomMealInfo();
		}

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to REMOVE meal in eating day " + resultTime);
	}

	/* Meal methods */
	//region cursor conversion methods for meals
	private static Meal cursorToMeal(Cursor cursor){
		long iterationTime = System.nanoTime();

		// Columns are read by name, so the cursor must include all four Meals columns, as the
		// SELECT * queries here provide.
		int mealId = cursor.getInt(cursor.getColumnIndex(MEAL_ID_COLUMN));
		String mealName = cursor.getString(cursor.getColumnIndex(MEAL_NAME_COLUMN));
		int mealPos = cursor.getInt(cursor.getColumnIndex(MEAL_POS_COLUMN));
		String mealDate = cursor.getString(cursor.getColumnIndex(MEAL_DATE_COLUMN));

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;

		return new Meal(mealId, mealName, mealPos, mealDate);
	}

	public static Meal getMeal(long mealId){
		String query = "SELECT * FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_ID_COLUMN + " = " + mealId;
		UserDataDB dbInstance = UserDataDB.getInstance();
		SQLiteDatabase db = dbInstance.getWritableDatabase();
		Cursor cursor = db.rawQuery(query,null);
		// Stays null when no row has that id; unlike most methods here, the lookup is not limited
		// to the working date.
		Meal meal = null;
		if (cursor.moveToFirst()) meal = cursorToMeal(cursor);
		cursor.close();
		return meal;
	}

	public static ArrayList<Meal> getAllMealsInWorkingDate(){
		long iterationTime = System.nanoTime();

		ArrayList<Meal> allMeals = new ArrayList<>();

		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		String query = "SELECT * FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";
		Cursor cursor = db.rawQuery(query,null);

		Meal newMealToAdd;
		// The query has no ORDER BY, so meals come in whatever order SQLite returns them, not
		// necessarily by position.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				newMealToAdd = cursorToMeal(cursor);
				allMeals.add(newMealToAdd);
				cursor.moveToNext();
			}
		}
		cursor.close();

		iterationTime = System.nanoTime() - iterationTime;
		long resultTime = iterationTime/1000000;
		LogUtils.d("LogsDB", "Time to get all meals: " + resultTime);

		return allMeals;
	}

	public static LinkedHashMap<Integer, String> getAllMealsNamesToday(){
		// A LinkedHashMap keeps the cursor's row order; ids are unique as the primary key, while
		// names may repeat under different ids.
		LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
		String query = "SELECT " + MEAL_ID_COLUMN + ", " + MEAL_NAME_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery(query,null);

		int currentMealId;
		String currentMealName;

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				currentMealId = cursor.getInt(cursor.getColumnIndex(MEAL_ID_COLUMN));
				currentMealName = cursor.getString(cursor.getColumnIndex(MEAL_NAME_COLUMN));
				result.put(currentMealId, currentMealName);
				cursor.moveToNext();
			}
		}

		cursor.close();

		return result;
	}

	/**
	 * Using the meal's id, the method moves a specific meal up.
	 *
	 * @param mealId The id of the meal.
	 * @return a boolean, represents whether the meal was moved up or not.
	 */
	public static boolean moveMealUp(long mealId) {
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();

		int selectedCurrentPos = DBUtils.getFirstColumnInt(db, "SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_ID_COLUMN + " = " + mealId);
		// Meals at positions 0 and 1 cannot move up, so no meal is ever moved into slot 0.
		if (selectedCurrentPos >= 2) {
			// The upper neighbour is found before either update, because it is located relative to
			// the selected meal's current position. At position 3, the meal at 2 is found, then
			// the selected meal becomes 2 and the neighbour becomes 3.
			int upperMealId = DBUtils.getFirstColumnInt(db, "SELECT " + MEAL_ID_COLUMN + " FROM " + MEALS_TABLE_NAME +
					" WHERE " + MEAL_POS_COLUMN + " = (SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME +
					" WHERE " + MEAL_ID_COLUMN + " = " + mealId + ")-1 AND " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'");
			db.execSQL("UPDATE " + MEALS_TABLE_NAME + " SET " + MEAL_POS_COLUMN + " = " + MEAL_POS_COLUMN + "-1 WHERE " + MEAL_ID_COLUMN + " = " + mealId);
			db.execSQL("UPDATE " + MEALS_TABLE_NAME + " SET " + MEAL_POS_COLUMN + " = " + MEAL_POS_COLUMN + "+1 WHERE " + MEAL_ID_COLUMN + " = " + upperMealId);
			return true;
		}
		else return false;
	}

	/**
	 * Using the meal's id, the method moves a specific meal down.
	 *
	 * @param mealId The id of the meal.
	 * @return a boolean, represents whether the meal was moved down or not.
	 */
	public static boolean moveMealDown(long mealId) {
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();

		String getMaxPosQuery = "SELECT MAX(" + MEAL_POS_COLUMN + ") " +
				"FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";
		// The highest position among meals dated the working date marks the bottom of the list.
		int maxMealPos = DBUtils.getFirstColumnInt(db, getMaxPosQuery);

		int selectedCurrentPos = DBUtils.getFirstColumnInt(db, "SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_ID_COLUMN + " = " + mealId);
		// A meal already at the bottom cannot move down. With a maximum of 4, a meal at 2 swaps
		// with the one at 3.
		if (selectedCurrentPos < maxMealPos) {
			// A meal at position 0 is never moved down, keeping the slot-0 meal in place.
			if (selectedCurrentPos != 0) {
				int lowerMealId = DBUtils.getFirstColumnInt(db, "SELECT " + MEAL_ID_COLUMN + " FROM " + MEALS_TABLE_NAME +
						" WHERE " + MEAL_POS_COLUMN + " = (SELECT " + MEAL_POS_COLUMN + " FROM " + MEALS_TABLE_NAME +
						" WHERE " + MEAL_ID_COLUMN + " = " + mealId + ")+1 AND " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'");
				db.execSQL("UPDATE " + MEALS_TABLE_NAME + " SET " + MEAL_POS_COLUMN + " = " + MEAL_POS_COLUMN + "+1 WHERE " + MEAL_ID_COLUMN + " = " + mealId);
				db.execSQL("UPDATE " + MEALS_TABLE_NAME + " SET " + MEAL_POS_COLUMN + " = " + MEAL_POS_COLUMN + "-1 WHERE " + MEAL_ID_COLUMN + " = " + lowerMealId);
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether no meal with the given name exists in the current working date.
	 * @param newMealName the name of the new meal to be checked for existence
	 * @return true if no meal with that name was found, false if one was found (or the query returned no row).
	 */
	public static boolean isMealNotExistsToday(String newMealName) {
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		// The name is bound as an argument while the date is inlined; EXISTS yields 1 or 0, and 0
		// means the name is free for that day.
		String query = "SELECT EXISTS(SELECT 1 FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_NAME_COLUMN + " = ? AND " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "');";
		Cursor cursor = db.rawQuery(query, new String[]{newMealName});
		if (cursor.moveToFirst()) {
			int val = cursor.getInt(0);
			cursor.close();
			return val == 0;
		}
		cursor.close();
		return false;
	}

	public static long getMealId(String mealName) {
		// The name is passed through DBUtils.replaceSingleQuote before being quoted; if several
		// meals that day share the name, the first row returned supplies the id.
		String query = "SELECT " + MEAL_ID_COLUMN + " FROM " + MEALS_TABLE_NAME + " WHERE " + MEAL_NAME_COLUMN + " = '" + DBUtils.replaceSingleQuote(mealName) + "' AND " + MEAL_DATE_COLUMN + " = '" + UserDataDB.getCurrentWorkingDate() + "'";
		SQLiteDatabase db = UserDataDB.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery(query,null);
		// Stays DEFAULT_MEAL_ID when no meal matches, which callers can test with isValidMealId.
		long mealId = DEFAULT_MEAL_ID;
		if (cursor.moveToFirst()) mealId = cursor.getLong(cursor.getColumnIndex(MEAL_ID_COLUMN));
		cursor.close();
		return mealId;
	}

	//endregion
	//endregion
}
