/*
 * Robolectric tests of the calories tab, its meals drawer and the macro goals, driven by clicks on
 * MainActivity after the setup wizard. They also check MealsDBHelper positions, a right-to-left
 * bar and FoodUtils scaling directly. start() runs the wizard and dismisses the tutorial,
 * logFood() walks the search and add screens, and the helpers at the bottom read texts from drawer
 * rows and values from the database. Expected numbers follow from a food's per-100 g values scaled
 * by amount, so 200 g of almonds at 579 kcal per 100 g gives 1158. idle() runs the main looper
 * three seconds ahead after each step.
 */
package com.tellaRio.iShape;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.HorizontalGoalBarNew;
import com.tellaRio.iShape.CustomViews.MyArcProgress;
import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.Meal;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Utils.DBUtils;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 8: the calories tab, the meals drawer and the macro goals, by clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CaloriesJobsTest {

    /** A fresh install: the logs database singleton and its picked day outlive the test before. */
    @Before
    public void freshInstall() throws Exception {
        Fresh.database();
    }

    @Test
    public void mealsDrawerJob() throws Exception {
        // Banana keeps the default amount and takes a suggested meal name. Almonds get an amount
        // of 200 in the default unit, Grams, and a typed name.
        Host host = new Host();
        Activity main = start(host);
        logFood(host, main, "Banana", null, null, "Breakfast", null);
        logFood(host, main, "Almonds", null, "200", null, "Snack time");
        openDrawer(main);
        Screen.png(main, "meals-drawer");
        // The drawer lists meals in the order they were logged.
        assertEquals(Arrays.asList("Breakfast", "Snack time"), names(main));
        assertMeal(main, 0, "89", "1 g", "22 g", "0.3 g", "Banana", "100 Grams", "89");
        // Almonds' 21.15, 21.55 and 49.93 g per 100 g, doubled, give 42.3, 43.1 and 99.86 g. The
        // meal row shows these as 42, 43 and 99 g, while the food line keeps 1158 kcal.
        assertMeal(main, 1, "1158", "42 g", "43 g", "99 g", "Almonds", "200 Grams", "1158");

        // Rename opens the input dialog pre-filled with the old name.
        menu(main, 0, R.id.meal_popup_edit_name);
        assertEquals("Breakfast", input(main, "Morning"));
        assertEquals("Meal renamed to Morning", ShadowToast.getTextOfLatestToast());
        // Moving the second meal up swaps it with the first.
        menu(main, 1, R.id.meal_popup_moveUp);
        assertEquals("Meal moved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Snack time", "Morning"), names(main));
        // The top meal can't move up and the bottom one can't move down; both attempts only show a
        // toast.
        menu(main, 0, R.id.meal_popup_moveUp);
        assertEquals("This meal can't move any further", ShadowToast.getTextOfLatestToast());
        menu(main, 1, R.id.meal_popup_moveDown);
        assertEquals("This meal can't move any further", ShadowToast.getTextOfLatestToast());
        // Stored positions start at 1 and follow the drawer order.
        assertEquals("[Snack time@1, Morning@2]", stored());

        // Duplicate opens the name dialog empty. The copy is added last, with the same foods.
        menu(main, 0, R.id.meal_popup_duplicate);
        assertEquals("", input(main, "Copy"));
        assertEquals("Snack time duplicated", ShadowToast.getTextOfLatestToast());
        assertMeal(main, 2, "1158", "42 g", "43 g", "99 g", "Almonds", "200 Grams", "1158");
        // 89 + 1158 + 1158 = 2405 kcal is above the wizard's goal, so the angle stops at the full
        // 270 instead of growing with the total.
        assertEquals(89 + 1158 + 1158, arc(main).getProgress());
        assertEquals(270, arc(main).getProgressArcAngle(), 0);
        Screen.png(main, "meals-duplicated");

        // Deleting Morning closes the gap, and Copy moves from position 3 to 2.
        menu(main, 1, R.id.meal_popup_delete);
        assertEquals(Arrays.asList("Snack time", "Copy"), names(main));
        assertEquals("[Snack time@1, Copy@2]", stored());
        assertEquals(1158 + 1158, arc(main).getProgress());

        // The day before has no meals, so the empty view shows, the drawer is empty and the
        // progress is 0.
        main.findViewById(R.id.lastDateButton_cf).performClick();
        idle();
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.emptyViewContainer).getVisibility());
        assertEquals(0, drawer(main).getAdapter().getItemCount());
        assertEquals(0, arc(main).getProgress());
        Screen.png(main, "meals-other-day");
        // Back on today, the meals are listed again and the empty view is gone.
        main.findViewById(R.id.nextDateButton_cf).performClick();
        idle();
        assertEquals(Arrays.asList("Snack time", "Copy"), names(main));
        assertEquals(View.GONE, tab(main).findViewById(R.id.emptyViewContainer).getVisibility());
    }

    @Test
    public void caloriesTabJob() throws Exception {
        Host host = new Host();
        Activity main = start(host);
        // Read before logging so the arc's max can be compared with it.
        int goal = (int) UserStatsDBHelper.getUserCalorieGoalToday();
        // 5 oz = 141.7475 g of almonds; per 100 g: 579 kcal, 21.15 g protein, 21.55 g carbs, 49.93 g fats.
        logFood(host, main, "Almonds", "Ounces", "5", null, "Snack");
        // 141.7475 g x 5.79 kcal/g = 820.7 kcal, and the arc holds the whole number 820.
        assertEquals(820, arc(main).getProgress());
        assertEquals(goal, arc(main).getMax());
        // The angle is the share of the goal times 270, cut to whole degrees. With a goal of 1402,
        // 820 / 1402 x 270 = 157.9, which gives 157.
        assertEquals((int) (820f / goal * 270), arc(main).getProgressArcAngle(), 0);
        HorizontalGoalBarNew protein = tab(main).findViewById(R.id.proteinBarNew);
        HorizontalGoalBarNew carbs = tab(main).findViewById(R.id.carbohydratesBarNew);
        HorizontalGoalBarNew fats = tab(main).findViewById(R.id.fatsBarNew);
        // 141.7475 g times 21.15, 21.55 and 49.93 per 100 g gives 29.98, 30.55 and 70.77, rounded
        // to two places.
        assertEquals(Arrays.asList(29.98, 30.55, 70.77), Arrays.asList(protein.getProgress(), carbs.getProgress(), fats.getProgress()));
        assertEquals(Arrays.asList((double) UserStatsDBHelper.getUserProteinGoalToday(), (double) UserStatsDBHelper.getUserCarbohydratesGoalToday(),
                (double) UserStatsDBHelper.getUserFatsGoalToday()), Arrays.asList(protein.getGoal(), carbs.getGoal(), fats.getGoal()));
        // The bar's progress position is the share of its goal times the bar's width, checked to
        // within half a pixel.
        assertEquals(29.98 / protein.getGoal() * protein.getWidth(), protein.getProgressXPos(), 0.5);
        assertEquals(fats.caluclateProgressMaxPos(), fats.getProgressXPos(), 0); // 70.77 g is over the goal
        Screen.png(main, "calories-tab");

        ((Spinner) tab(main).findViewById(R.id.caloriesTypeSpinner)).setSelection(1);
        // Spinner item 1 switches the arc to calories left, which is shown through
        // customProgressText as the goal minus 820.
        idle();
        assertEquals(String.valueOf(goal - 820), arcText(main));
        // Nothing was eaten the day before, so the whole goal is left and the same protein bar
        // object reads 0.
        main.findViewById(R.id.lastDateButton_cf).performClick();
        idle();
        assertEquals(String.valueOf(goal), arcText(main));
        assertEquals(0, protein.getProgress(), 0);
        main.findViewById(R.id.nextDateButton_cf).performClick();
        idle();
        assertEquals(String.valueOf(goal - 820), arcText(main));
        Screen.png(main, "calories-left");
        openDrawer(main);
        // The meal row cuts its values to 820 kcal and 29, 30 and 70 g, while the food line keeps
        // one decimal, 820.7.
        assertMeal(main, 0, "820", "29 g", "30 g", "70 g", "Almonds", "5 Ounces", "820.7");
        menu(main, 0, R.id.meal_popup_delete);
        // Deleting the only meal brings back the empty view and leaves the full goal.
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.emptyViewContainer).getVisibility());
        assertEquals(String.valueOf(goal), arcText(main));
    }

    @Test
    public void macroGoalsJob() throws Exception {
        Host host = new Host();
        Activity main = start(host);
        main.findViewById(R.id.bottomNaviProfile).performClick();
        idle();
        // The protein row opens the BottomEditMacros sheet, with all three pickers set to today's
        // goals.
        main.findViewById(R.id.proteinLayout_pf).findViewById(R.id.layout_srb).performClick();
        idle();
        View sheet = dialog(main, "BottomEditMacros");
        List<NumberPicker> pickers = Arrays.asList(sheet.findViewById(R.id.proteinNumberPicker), sheet.findViewById(R.id.carbsNumberPicker), sheet.findViewById(R.id.fatsNumberPicker));
        assertEquals(Arrays.asList((int) UserStatsDBHelper.getUserProteinGoalToday(), (int) UserStatsDBHelper.getUserCarbohydratesGoalToday(),
                (int) UserStatsDBHelper.getUserFatsGoalToday()), Arrays.asList(pickers.get(0).getValue(), pickers.get(1).getValue(), pickers.get(2).getValue()));
        Wizard.enter(pickers.get(0), "120");
        Wizard.enter(pickers.get(1), "150");
        Wizard.enter(pickers.get(2), "50");
        sheet.findViewById(R.id.positiveButton_emb).performClick();
        idle();
        // OK stores all three pickers' values as the goals.
        assertEquals("[120.0, 150.0, 50.0]", goals());
        assertEquals("120 g", text(main.findViewById(R.id.proteinLayout_pf), R.id.value_srb));

        // Editing fats and then pressing cancel must leave every stored goal as it was saved.
        main.findViewById(R.id.fatsLayout_pf).findViewById(R.id.layout_srb).performClick();
        idle();
        sheet = dialog(main, "BottomEditMacros");
        Wizard.enter(sheet.findViewById(R.id.fatsNumberPicker), "10");
        sheet.findViewById(R.id.negativeButton_emb).performClick();
        idle();
        assertEquals("[120.0, 150.0, 50.0]", goals());

        // The calories tab's bars take up the goals saved on the profile.
        main.findViewById(R.id.bottomNaviCalories).performClick();
        idle();
        HorizontalGoalBarNew protein = tab(main).findViewById(R.id.proteinBarNew);
        HorizontalGoalBarNew carbs = tab(main).findViewById(R.id.carbohydratesBarNew);
        HorizontalGoalBarNew fats = tab(main).findViewById(R.id.fatsBarNew);
        assertEquals(Arrays.asList(120.0, 150.0, 50.0), Arrays.asList(protein.getGoal(), carbs.getGoal(), fats.getGoal()));
        Screen.png(main, "macros-edited");
    }

    @Test
    public void mealPositionsOnMoveAndDelete() {
        // The working day is the static pickedDateObj. A meal placed on yesterday shows that
        // positions, moves and lookups stay within one day.
        Date today = UserDataDB.pickedDateObj;
        Date yesterday = new Date(today.getTime() - 24 * 3600 * 1000L);
        UserDataDB.pickedDateObj = yesterday;
        long yesterdaysA = meal("A");
        UserDataDB.pickedDateObj = today;
        // Each new meal of the day takes the next position: 1, 2 and 3.
        long a = meal("A"), b = meal("B"), c = meal("C");
        assertEquals("[A@1, B@2, C@3]", stored());
        // The first meal can't move up and the last can't move down; both calls return false and
        // change nothing.
        assertEquals(false, MealsDBHelper.moveMealUp(a));
        assertEquals(false, MealsDBHelper.moveMealDown(c));
        assertEquals(true, MealsDBHelper.moveMealDown(a));
        assertEquals("[B@1, A@2, C@3]", stored());
        assertEquals(true, MealsDBHelper.moveMealUp(c));
        assertEquals("[B@1, C@2, A@3]", stored());
        // Removing B renumbers the others from 1 with no gap and deletes its rows from MealFoods.
        MealsDBHelper.removeMeal(RuntimeEnvironment.getApplication(), b);
        assertEquals("[C@1, A@2]", stored());
        assertEquals(0, DBUtils.getFirstColumnInt(UserDataDB.getInstance().getWritableDatabase(), "SELECT COUNT(*) FROM MealFoods WHERE Meal_ID = " + b));
        // A meal added after a deletion takes the next position, 3.
        meal("D");
        assertEquals("[C@1, A@2, D@3]", stored());
        // Lookups by name see only the working day: A gives today's id, not yesterday's, and B is
        // gone.
        assertEquals(a, MealsDBHelper.getMealId("A"));
        assertEquals(true, MealsDBHelper.isMealNotExistsToday("B"));
        // Yesterday is untouched: its A is still at position 1 with its one food.
        UserDataDB.pickedDateObj = yesterday;
        assertEquals("[A@1]", stored());
        assertEquals(1, MealFoodsDBHelper.getMealFoods((int) yesterdaysA).size());
    }

    /** In Hebrew a bar's progress starts at its right end from the first measure, before any layout. */
    @Test
    public void rightToLeftBarStartsEmpty() {
        // CALC set to "he" in SharedPrefs makes the bar work right to left.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", 0).edit().putString("CALC", "he").commit();
        HorizontalGoalBarNew bar = new HorizontalGoalBarNew(RuntimeEnvironment.getApplication());
        // The bar is only measured at 400 px wide and is never laid out.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(400 - bar.caluclateProgressMaxPos(), bar.getProgressXPos(), 0);
    }

    @Test
    public void foodUtilsScalesByAmountAndUnit() {
        // A user's bar whose values are for one 40 g serving; sugars not given (10000).
        Food bar = new Food("Bar", 200, 20, 22, 7, 10000, 3, 1, 0, 0, 100, 40, "GRAMS", MacroValuesFor.SERVING, 1, Food.DBType.USER_CREATED_FOODS_DB);
        // Two servings double every value, except the sugars marker 10000, which stays as it is.
        Food twoServings = FoodUtils.calculateMacrosByAmount(2, "SERVING", bar);
        assertEquals(Arrays.asList(400.0, 40.0, 44.0, 14.0, 10000.0, 6.0), Arrays.asList(twoServings.getCalories(), twoServings.getProtein(),
                twoServings.getCarbohydrates(), twoServings.getFats(), twoServings.getSugars(), twoServings.getFiber()));
        // 60 g of a 40 g serving is 1.5 servings, so 1.5 x 200 = 300 kcal.
        assertEquals(300.0, FoodUtils.calculateMacrosByAmount(60, "GRAMS", bar).getCalories(), 0);
        // 28.3495 / 40 x 200 = 141.74375, which the result gives rounded as 141.75.
        assertEquals(141.75, FoodUtils.calculateMacrosByAmount(1, "OZ", bar).getCalories(), 0); // 28.3495 g of 40 g
        // Two 40 g servings are 80 g.
        assertEquals(80.0, FoodUtils.convertAmountToGrams(2, "SERVING", bar), 0);
        // The same bar given for a 2 oz serving: grams are turned into ounces first.
        Food ozBar = new Food("Bar", 200, 20, 22, 7, 10000, 3, 1, 0, 0, 100, 2, "OZ", MacroValuesFor.SERVING, 1, Food.DBType.USER_CREATED_FOODS_DB);
        // A 2 oz serving converts to 2 x 28.3495 = 56.699 g.
        assertEquals(2 * 28.3495, FoodUtils.convertAmountToGrams(1, "SERVING", ozBar), 1e-9);
        // That many grams is exactly one serving, so it gives back 200 kcal.
        assertEquals(200.0, FoodUtils.calculateMacrosByAmount(2 * 28.3495, "GRAMS", ozBar).getCalories(), 0);
        // Grams are not turned into servings here; the call returns -1.
        assertEquals(-1.0, FoodUtils.convertGramsToPrefAmount(100, "SERVING"), 0);
    }

    // ---- the user's steps ----

    static void idle() {
        // Runs the main-looper tasks that fall due within the next three seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Setup wizard, then the two first-run tutorials of the tab dismissed (tap +, then OK). */
    static Activity start(Host host) {
        host.start(MainActivity.class);
        Activity main = Wizard.run(host, true, 30, "70", "60", 165);
        main.findViewById(R.id.mainFab_am).performClick();
        idle();
        // The first ShowcaseView still showing. If none appeared, find returns null and the click
        // on the next line throws.
        View drawerTutorial = find(main.getWindow().getDecorView(), v -> v instanceof ShowcaseView && ((ShowcaseView) v).isShowing() ? v : null);
        drawerTutorial.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        idle();
        return host.settle();
    }

    /** +, search the food, tap it, set amount/unit, name the meal by a suggestion or by typing, save. */
    static void logFood(Host host, Activity main, String food, String unit, String amount, String suggestion, String typed) {
        main.findViewById(R.id.mainFab_am).performClick();
        idle();
        Activity select = host.settle();
        ((EditText) select.findViewById(R.id.foodQuerySearch)).setText(food);
        idle();
        // The match is a TextView somewhere inside the row, so the loop climbs to the
        // RecyclerView's direct child, the row that takes the click.
        View row = findText(select.findViewById(R.id.rootRecycler), food);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Activity add = host.settle();
        idle();
        if (unit != null) {
            Spinner units = add.findViewById(R.id.measurementTypeSpinner);
            // Selects the spinner item equal to the unit name, for example "Ounces". The loop has
            // no break, so the last match wins.
            for (int i = 0; i < units.getCount(); i++) if (unit.equals(units.getItemAtPosition(i))) units.setSelection(i);
            idle();
        }
        // Typing into the picker's own EditText sets the amount the way a user would.
        if (amount != null) Utils.findInput((NumberPicker) add.findViewById(R.id.smartNumberPicker)).setText(amount);
        if (suggestion != null) {
            add.findViewById(R.id.showMealsOptionsButton).performClick();
            idle();
            // Taps the suggested name in the meal-name dialog.
            findText(dialog(add, "SelectMealNameDialog"), suggestion).performClick();
            idle();
        }
        if (typed != null) ((EditText) add.findViewById(R.id.mealName)).setText(typed);
        add.findViewById(R.id.addButton).performClick();
        host.settle();
        idle();
    }

    /** The bottom sheet pulled up. */
    static void openDrawer(Activity main) {
        // Expanded through the behaviour instead of by a drag.
        BottomSheetBehavior.from(tab(main).findViewById(R.id.bottom_sheet_parent)).setState(BottomSheetBehavior.STATE_EXPANDED);
        idle();
    }

    /** The meal row's three dots, then an item of its menu. */
    static void menu(Activity main, int meal, int item) {
        drawerRow(main, meal).findViewById(R.id.more_btn).performClick();
        idle();
        // The chosen item is passed straight to the latest popup's click listener, as a tap on it
        // would be.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Types into the open name dialog and presses OK; gives the text it opened with. */
    static String input(Activity main, String text) {
        View dialog = dialog(main, "ProfileInputDialog");
        EditText field = dialog.findViewById(R.id.editText_id);
        // Read before typing, so the caller learns what the dialog opened with.
        String was = field.getText().toString();
        field.setText(text);
        dialog.findViewById(R.id.positiveButton_id).performClick();
        idle();
        return was;
    }

    // ---- what the screen shows and what is stored ----

    static void assertMeal(Activity main, int meal, String kcal, String protein, String carbs, String fats, String... foods) {
        View row = drawerRow(main, meal);
        assertEquals(Arrays.asList(kcal, protein, carbs, fats), Arrays.asList(text(row, R.id.mealCalories), text(row, R.id.mealProtein), text(row, R.id.mealCarbs), text(row, R.id.mealFats)));
        ListView list = row.findViewById(R.id.mealListView);
        List<String> shown = new ArrayList<>();
        // Reads the list's child views only, that is, the rows it has laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View food = list.getChildAt(i);
            shown.addAll(Arrays.asList(text(food, R.id.foodName_fv), text(food, R.id.foodGrams_fv), text(food, R.id.foodCalories_fv)));
        }
        assertEquals(Arrays.asList(foods), shown);
    }

    static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so every
        // meal's row must be on screen.
        for (int i = 0; i < drawer(main).getAdapter().getItemCount(); i++) names.add(text(drawerRow(main, i), R.id.mealName));
        return names;
    }

    /** The working day's meals as the database orders them, with their positions. */
    static String stored() {
        List<String> meals = new ArrayList<>();
        for (Meal meal : MealsDBHelper.getAllMealsInWorkingDate()) meals.add(meal.getMealName() + "@" + meal.getMealPos());
        return meals.toString();
    }

    static String goals() {
        return Arrays.asList(UserStatsDBHelper.getUserProteinGoalToday(), UserStatsDBHelper.getUserCarbohydratesGoalToday(), UserStatsDBHelper.getUserFatsGoalToday()).toString();
    }

    /** A meal of the working day holding 100 g of an apple. */
    static long meal(String name) {
        return MealsDBHelper.insertMeal(name, new ArrayList<>(Arrays.asList(new MealFood(1, -1, 100, "GRAMS", Food.DBType.REGULAR_FOOD_DB))), false);
    }

    /** The number the arc shows when it shows calories left. */
    static String arcText(Activity main) throws Exception {
        // Read through reflection because the view offers no getter for this field.
        Field text = MyArcProgress.class.getDeclaredField("customProgressText");
        text.setAccessible(true);
        return (String) text.get(arc(main));
    }

    /** The calories tab (the water tab beside it uses the same ids). */
    static View tab(Activity main) {
        // The ids are shared with the water tab, so lookups start from this fragment's view
        // instead of the activity.
        return ((MainActivity) main).getCaloriesFragment().getView();
    }

    static RecyclerView drawer(Activity main) {
        return tab(main).findViewById(R.id.recycler_view);
    }

    static View drawerRow(Activity main, int meal) {
        // Throws when the row at this position is not laid out.
        return drawer(main).findViewHolderForAdapterPosition(meal).itemView;
    }

    static MyArcProgress arc(Activity main) {
        return tab(main).findViewById(R.id.caloriesConsumedProgress);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View dialog(Activity activity, String tag) {
        // Throws when no fragment has the tag. The decor view lets callers search the whole
        // dialog.
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog().getWindow().getDecorView();
    }

    static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null);
    }

    /** The first view, depth first, that the test gives back. */
    static View find(View view, Function<View, View> test) {
        View found = test.apply(view);
        // The children are searched only while nothing has been found, so the first hit ends the
        // walk.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }
}
