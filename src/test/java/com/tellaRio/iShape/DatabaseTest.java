/*
 * Checks the app's database helpers against a database that Fresh.database() rebuilds before each
 * test, with one read or write per helper. It then round-trips DBUtils' SQL date text and drives
 * DecimalDigitsInputFilter through a Robolectric EditText. The helpers are static, so the test
 * depends on state they keep between calls: the language id that initAppLanguageId sets decides
 * which names getAllFoodRows returns. The recovery test closes the UserDataDB singleton before
 * deleting the file, so the next open must create the database again.
 */
package com.tellaRio.iShape;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.widget.EditText;

import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Database.LanguagesDBHelper;
import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.Utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's database as App makes it on a fresh install, one query of each helper; DBUtils' dates; the decimal input filter. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric's application object; it supplies the shared preferences, the database file and
     * the views' context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        Fresh.database();
    }

    @Test
    public void eachHelperQueriesTheFreshDatabase() {
        // Each foodNamed call rewrites the CALC preference and re-reads the language id. The same
        // getAllFoodRows query therefore returns English names first and Hebrew names second.
        assertEquals("Banana", foodNamed("en", "Banana").getName());
        Food banana = foodNamed("he", "בננה");
        assertEquals(89, banana.getCalories(), 0);
        // The static id still holds the value set by the Hebrew lookup, and it stays set for the
        // rest of the test.
        assertEquals(2, LanguagesDBHelper.currentAppLanguageId);

        // The empty list and false give a meal with no foods; its returned id links the meal food
        // below.
        long mealId = MealsDBHelper.insertMeal("Breakfast", new ArrayList<MealFood>(), false);
        assertEquals("Breakfast", MealsDBHelper.getAllMealsInWorkingDate().get(0).getMealName());
        // Adds 120 grams of the banana row found in Hebrew, keeping that row's id and the
        // REGULAR_FOOD_DB type.
        assertTrue(MealFoodsDBHelper.insertMealFood(mealId, new MealFood(banana.getId(), mealId, 120, "GRAMS", Food.DBType.REGULAR_FOOD_DB)));
        assertEquals(120, MealFoodsDBHelper.getMealFoods((int) mealId).get(0).getUnitAmount(), 0);

        // The second numeric argument, 1800, is the value that getUserCalorieGoalToday reads back.
        UserStatsDBHelper.createFirstUserPreferences(app, 70, 1800, 135, 180, 60, 2200);
        assertEquals(1800, UserStatsDBHelper.getUserCalorieGoalToday(), 0);

        WaterLogsDBHelper.insertWaterLog(250);
        WaterLogsDBHelper.insertWaterLog(330);
        // Both logs fall on the same working date, so they add up: 250 + 330 = 580.
        assertEquals(580, WaterLogsDBHelper.getAmountInWorkingDate());
    }

    /** A first start whose create failed after committing its base tables makes the database at the next start. */
    @Test
    public void createRunsAgainOverCommittedBaseTables() throws Exception {
        // The singleton is closed first so the file can be deleted, and Fresh.database() then has
        // to open and create it again.
        UserDataDB.getInstance().close();
        app.deleteDatabase("logsNew.db");
        // Leaves a file holding only these two tables, as a first start that stopped after
        // committing them would.
        SQLiteDatabase failed = app.openOrCreateDatabase("logsNew.db", Context.MODE_PRIVATE, null);
        failed.execSQL(MealFoodsDBHelper.CREATE_MEAL_FOODS_TABLE);
        failed.execSQL(FoodsDBHelper.CREATE_USER_CREATED_FOODS_TABLE);
        failed.close();
        // Creation must get past the two tables that already exist; the insert and read below show
        // the rebuilt tables work together.
        Fresh.database();
        long mealId = MealsDBHelper.insertMeal("Lunch", new ArrayList<MealFood>(), false);
        assertTrue(MealFoodsDBHelper.insertMealFood(mealId, new MealFood(1, mealId, 2, "SERVING", Food.DBType.REGULAR_FOOD_DB)));
        assertEquals("SERVING", MealFoodsDBHelper.getMealFoods((int) mealId).get(0).getMeasurementUnit());
    }

    /**
     * Writes the language code under CALC with commit, so it is stored before initAppLanguageId
     * reads it. It then scans the regular food rows for an exact name match and fails the test if
     * none matches.
     */
    private Food foodNamed(String language, String name) {
        app.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit().putString("CALC", language).commit();
        LanguagesDBHelper.initAppLanguageId(app);
        // The ordinal of REGULAR_FOOD_DB selects the bundled foods rather than the user-created
        // ones.
        for (Food food : FoodsDBHelper.getAllFoodRows(Food.DBType.REGULAR_FOOD_DB.ordinal())) {
            if (food.getName().equals(name)) return food;
        }
        throw new AssertionError("no food " + name + " in " + language);
    }

    @Test
    public void sqlDateRoundTrip() {
        Date date = new Date(1767225599000L);
        // The millisecond value ends in 000, so a format that keeps whole seconds still parses
        // back to an equal Date.
        assertEquals(date, DBUtils.getSqlDateFromString(DBUtils.getTimeSqlFormatted(date)));
        // Text that is not in the SQL format gives null rather than an exception.
        assertNull(DBUtils.getSqlDateFromString("31.12.2025"));
    }

    @Test
    public void decimalFilterLimitsDigitsAndValue() {
        EditText field = new EditText(app);
        // As the assertions show, 635.03 passes, while 635.04 (over the limit), 12.345 (a third
        // decimal) and 1000 are refused.
        field.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2, 635.03)});
        assertEquals("635.03", typed(field, "635.03"));
        // setText passes the whole text through the filter, and a refused text leaves the field
        // empty.
        assertEquals("", typed(field, "635.04"));
        assertEquals("", typed(field, "1000"));
        assertEquals("", typed(field, "12.345"));
        // A lone point is accepted, so a user can start typing a fraction.
        assertEquals(".", typed(field, "."));
        field.setText("12");
        // append filters only the inserted part against the current text: "12" plus ".5" passes,
        // but "55" would make 12.555 and is dropped.
        field.append(".5");
        assertEquals("12.5", field.getText().toString());
        field.append("55");
        assertEquals("12.5", field.getText().toString());
        // With zero decimals allowed, even a trailing point is refused.
        field.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0, 99)});
        assertEquals("", typed(field, "5."));
    }

    /**
     * Replaces the whole text and returns whatever the filters left in the field.
     */
    private static String typed(EditText field, String text) {
        field.setText(text);
        return field.getText().toString();
    }
}
