/*
 * Drives the app through Robolectric the way a user would. Each test gets a fresh database, runs
 * the setup wizard to reach the main screen, then clicks, types and long-presses through the
 * select-food, add-food and own-food screens. Results are checked both in the texts shown and in
 * the rows of the user database. The helpers share one Host; click, fab, pick and addTo return the
 * activity that host.settle() gives, so steps can chain. Work on background threads, such as
 * search filtering and meal drawer loading, is awaited by waitMain. Dialogs are reached through
 * ShadowDialog's latest dialog or by fragment tag.
 */
package com.tellaRio.iShape;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.DynamicWidthSpinner;
import com.tellaRio.iShape.CustomViews.HorizontalGoalBarNew;
import com.tellaRio.iShape.CustomViews.MyArcProgress;
import com.tellaRio.iShape.CustomViews.StartLabelEditText;
import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6 (log a food), 7 (own foods) and 16 (tutorials), clicked and typed in the running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FoodJobsTest {

    /**
     * Not final: searchInHebrew replaces it with a new Host after finishing the first app
     * instance.
     */
    private Host host = new Host();

    @Before
    public void newProcess() throws Exception {
        // Runs before every test, so meals, own foods and counters start from the state
        // Fresh.database() leaves.
        Fresh.database();
    }

    /** Job 6: Breakfast with 150 g of apple and 2 units of an own bar; apple moved to Lunch and changed, bar duplicated, banana deleted. */
    @Test
    public void logFoodIntoMeals() throws Exception {
        Activity main = freshApp();
        Activity select = fab(main);
        Activity add = pick(select, "appl", "Apple");
        // The touch dismisses the picker's first-run tutorial before the amount is typed, as
        // tutorialsAndAdActions shows.
        touch(add.findViewById(R.id.smartNumberPicker));
        enter(add, "150");
        assertShows(add, "Sugars\n15.59 g");
        main = addTo(add, "Breakfast");
        // 150 g of apple at 52 kcal per 100 g gives 78.
        assertEquals("78", mealText(main, "Breakfast", R.id.mealCalories));

        select = click(row(meals(main), "Breakfast").findViewById(R.id.add_btn));
        // Creates the bar as 1 item of the custom unit "unit", with 200 kcal, 20 g protein, 22 g
        // carbohydrates and 7 g fat.
        select = createFood(select, "Protein bar", "1", "unit", null, "200", "20", "22", "7");
        // An empty query shows the full list, own foods included.
        add = pick(select, "", "Protein bar");
        enter(add, "2");
        main = click(add.findViewById(R.id.addButton));
        waitMain(300);
        // Breakfast now holds 78 for the apple plus 2 × 200 for the bar, which is 478.
        assertEquals("478", mealText(main, "Breakfast", R.id.mealCalories));

        main = addTo(pick(fab(main), "banana", "Banana"), "Lunch");
        // Moves the apple from Breakfast into Lunch, which so far holds only the banana.
        choose(longPress(main, "Breakfast", "Apple"), R.string.moveToOtherMeal);
        choose(null, "Lunch");
        add = tap(main, "Lunch", "Apple");
        // The edit screen opens with the stored amount, 150, before it is changed to 200.
        assertEquals("150", pickerText(add));
        enter(add, "200");
        main = click(add.findViewById(R.id.saveChangesButton));
        choose(longPress(main, "Breakfast", "Protein bar"), R.string.duplicateToOtherMeal);
        choose(null, "Lunch");
        choose(longPress(main, "Lunch", "Banana"), R.string.deleteFood);
        waitMain(300);

        // foods.db: apple 52 kcal, 0.26 g protein, 13.81 g carbs, 0.17 g fat per 100 g; the bar 200/20/22/7 a unit.
        assertEquals("400", mealText(main, "Breakfast", R.id.mealCalories));
        assertEquals("504", mealText(main, "Lunch", R.id.mealCalories));
        assertShows(main, "Apple\n200 Grams\n104\n");
        assertEquals(904, ((MyArcProgress) main.findViewById(R.id.caloriesConsumedProgress)).getProgress());
        // Protein: four bar units × 20 = 80, plus 200 g apple × 0.26/100 = 0.52, giving 80.52.
        // Carbohydrates: 4 × 22 + 2 × 13.81 = 115.62. Fats: 4 × 7 + 2 × 0.17 = 28.34.
        assertEquals(80.52, ((HorizontalGoalBarNew) main.findViewById(R.id.proteinBarNew)).getProgress(), 0.001);
        assertEquals(115.62, ((HorizontalGoalBarNew) main.findViewById(R.id.carbohydratesBarNew)).getProgress(), 0.001);
        assertEquals(28.34, ((HorizontalGoalBarNew) main.findViewById(R.id.fatsBarNew)).getProgress(), 0.001);
        // Rows are sorted by meal and then by Food_DB_Type descending, so own foods (type 1) come
        // before bundled ones (type 0). Each row keeps the amount in its own unit: 2 units of the
        // bar, 200 GRAMS of the apple.
        assertEquals("Breakfast 1 2 unit|Lunch 1 2 unit|Lunch 0 200 GRAMS|", query(
                "SELECT Meal_Name, Food_DB_Type, amount, MealFoods.measurement_unit FROM MealFoods JOIN Meals USING(Meal_ID) ORDER BY 1, 2 DESC"));
    }

    /** Job 7: a food from scratch (30 g, values for one serving) comes first; long-press edits it; a meal saved as a food; long-press deletes. */
    @Test
    public void ownFoods() throws Exception {
        Activity select = fab(freshApp());
        // Cookie: 30 g, with the values given for "1 serving" at 150 kcal; carbohydrates and fats
        // filled as well.
        select = createFood(select, "Cookie", "30", null, "1 serving", "150", "2", "20", "7");
        // Own foods are listed under "My foods", above the bundled "Foods" section.
        assertShows(select, "My foods\nCookie\n30 Grams\n150\nkcal\nFoods\nApple");

        choose(longPressed(select, "Cookie"), R.string.editFood);
        Activity form = host.settle();
        // The same form opens in edit mode, titled Edit food, with the saved values-for choice
        // already selected.
        assertEquals("Edit food", ((androidx.appcompat.app.AppCompatActivity) form).getSupportActionBar().getTitle());
        assertEquals("1 serving", ((android.widget.Spinner) form.findViewById(R.id.macroValuesForSpinner)).getSelectedItem());
        ((StartLabelEditText) form.findViewById(R.id.calories_let)).setText("160");
        select = click(form.findViewById(R.id.positive_nff));
        waitMain(300);
        // After saving, the list is reloaded off the main thread, hence the wait before it shows
        // 160.
        assertShows(select, "Cookie\n30 Grams\n160\n");

        Activity main = addTo(pick(select, "", "Cookie"), "Snack");
        assertEquals("160", mealText(main, "Snack", R.id.mealCalories));
        // The meal row's save button opens the food form filled from the meal: 1 serving, values
        // for 1 serving, 160 calories.
        form = click(row(meals(main), "Snack").findViewById(R.id.save_btn));
        assertShows(form, "1.0\nServings\nValues for\n1 serving\nCalories\n160.0\n");
        Wizard.type(form.findViewById(R.id.food_name_et), "Snack box");
        main = click(form.findViewById(R.id.positive_nff));

        select = fab(main);
        // Deleting Cookie leaves the meal that was saved as a food in place.
        choose(longPressed(select, "Cookie"), R.string.deleteFood);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitMain(300);
        assertShows(select, "My foods\nSnack box\n1 Servings\n160\nkcal\nFoods\n");
        // Only the meal-based food remains, stored with amount 1, unit Servings and values per
        // SERVING.
        assertEquals("Snack box 160 1 Servings SERVING|", query("SELECT Name, Calories, Amount, measurement_unit, Macro_Values_For FROM UserCreatedFoods"));
    }

    /** Job 7 while a search is shown: adding and deleting own foods tells the list only what it shows. */
    @Test
    public void ownFoodsWhileSearching() throws Exception {
        Activity select = fab(freshApp());
        List<String> faults = new ArrayList<>();
        // Registered before the search, so every insert and removal that the create and delete
        // report is checked.
        watchCounts(select, faults);
        search(select, "cook");
        select = createFood(select, "Cookie", "30", null, null, "150", "2", "20", "7");
        // With "cook" typed, the saved food appears under My foods at once.
        assertShows(select, "My foods\nCookie\n");
        choose(longPressed(select, "Cookie"), R.string.deleteFood);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitMain(300);
        // An empty list means every range the adapter reported matched its item count.
        assertEquals("[]", faults.toString());
    }

    /** Jobs 6 and 7 with the device turned while a dialog is open: the unit dialog goes on, the others close. */
    @Test
    public void dialogsOverATurn() throws Exception {
        Activity select = fab(freshApp());
        Activity add = pick(select, "", "Apple");
        add.findViewById(R.id.showMealsOptionsButton).performClick();
        ShadowLooper.idleMainLooper();
        // After the turn, the meal-name dialog is not restored on the new activity.
        add = host.recreate();
        assertNull(((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("SelectMealNameDialog"));
        // Finishing the add screen returns to the select-food screen, which the next line settles
        // on.
        add.finish();

        Activity form = click(host.settle().findViewById(R.id.createFoodSfa));
        form.findViewById(R.id.current_measurement_unit_tv).performClick();
        ShadowLooper.idleMainLooper();
        form = host.recreate();
        // The unit dialog survives the turn. Found by tag on the new activity, its result reaches
        // the new form's unit text.
        Dialog units = ((DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("SelectMeasurementUnitDialog")).getDialog();
        units.findViewById(R.id.customButton).performClick();
        Wizard.type(units.findViewById(R.id.customEt), "cup");
        units.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cup", ((TextView) form.findViewById(R.id.current_measurement_unit_tv)).getText().toString());

        Wizard.type(form.findViewById(R.id.food_name_et), "Tea");
        Wizard.type(form.findViewById(R.id.serving_et), "1");
        ((StartLabelEditText) form.findViewById(R.id.calories_let)).setText("2");
        form.findViewById(R.id.positive_nff).performClick(); // protein, carbohydrates, fats empty: asks first
        ShadowLooper.idleMainLooper();
        // The question about empty macros is showing when the device turns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        form = host.recreate();
        // After recreating, that question dialog is gone rather than carried over.
        assertNull(((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("NewFileFoodActivity"));
    }

    /** Each change the list's adapter reports must match its item count at that moment. */
    private static void watchCounts(Activity select, List<String> faults) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) select.findViewById(R.id.rootRecycler)).getAdapter();
        // Held in an array so both the lambda and the observer can update it.
        int[] count = {adapter.getItemCount()};
        IntConsumer check = change -> {
            count[0] += change;
            if (count[0] != adapter.getItemCount()) faults.add(count[0] + " != " + adapter.getItemCount());
            // Resynced after each check, so one wrong report does not also flag later ones. For
            // example, a count of 5 with 1 reported inserted expects 6; if the adapter says 5, "6
            // != 5" is recorded.
            count[0] = adapter.getItemCount();
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged gives no range, so it can only resync the count.
                count[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int n) {
                check.accept(n);
            }

            @Override
            public void onItemRangeRemoved(int start, int n) {
                check.accept(-n);
            }
        });
    }

    /** Job 16: the tutorials of the first select-food and add-food screens, once; the ad actions counted on the way. */
    @Test
    public void tutorialsAndAdActions() throws Exception {
        Activity main = freshApp();
        Activity select = fab(main);
        // The first select-food screen shows a tutorial, which this returns and the next step must
        // close.
        ShowcaseView createFood = showing(select);
        Screen.png(select, "select-food");
        // Tapping Create food hides the tutorial.
        Activity form = click(select.findViewById(R.id.createFoodSfa));
        assertFalse(createFood.isShowing());
        form.onBackPressed();
        host.settle();
        // Leaving the form raises the ad action count to 0.5.
        assertEquals(0.5f, ads(), 0f);

        Activity add = pick(select, "appl", "Apple");
        ShowcaseView picker = showing(add);
        touch(add.findViewById(R.id.smartNumberPicker));
        // Touching the picker swaps its tutorial for a different one on the meal name.
        ShowcaseView mealName = showing(add);
        assertFalse(picker.isShowing());
        assertTrue(mealName != null && mealName != picker);
        touch(add.findViewById(R.id.mealName));
        assertFalse(mealName.isShowing());
        enter(add, "150");
        // Two seconds of looper time let the screen finish before the image is taken.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screen.png(add, "add-food");
        add.onBackPressed();
        host.settle();
        select.onBackPressed();
        host.settle();
        // Backing out of the add screen and then the select screen brings the count to 1.5.
        assertEquals(1.5f, ads(), 0f);

        add = pick(fab(main), "appl", "Apple");
        // On the second visit the add screen shows no tutorial, so each tutorial appears once.
        assertNull(showing(add));
        main = addTo(add, "Breakfast");
        assertEquals(2.5f, ads(), 0f);
        for (int i = 0; i < 5; i++) {
            select = fab(main);
            assertNull(showing(select));
            select.onBackPressed();
            host.settle();
            // Each later open-and-back adds 0.5 (3, 3.5, 4, 4.5); on the fifth it reads 0.
            assertEquals(i < 4 ? 3f + i / 2f : 0f, ads(), 0f);
        }
    }

    /** FoodUtils' conversions: grams to ounces to servings on the add-food screen keep the amount; own units count the food's amount. */
    @Test
    public void amountConversionBetweenUnits() throws Exception {
        Activity add = pick(fab(freshApp()), "appl", "Apple");
        Spinner unit = add.findViewById(R.id.measurementTypeSpinner);
        TextView inGrams = add.findViewById(R.id.gramsSnippet);
        // Index 1 is Ounces: the default 100 g shows as 3.5 oz, which converts back to 3.5 × 28.35
        // ≈ 99 g.
        unit.setSelection(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Ounces", unit.getSelectedItem());
        assertEquals("3.5", pickerText(add));
        assertEquals("99 Grams", inGrams.getText().toString());
        // Index 2 is servings: one serving of apple is 100 g, and 1.5 servings below gives 150 g.
        unit.setSelection(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1.0", pickerText(add));
        assertEquals("100 Grams", inGrams.getText().toString());
        enter(add, "1.5");
        assertEquals("150 Grams", inGrams.getText().toString());
        assertShows(add, "Sugars\n15.59 g");
        Activity main = addTo(add, "Breakfast");
        assertShows(main, "Apple\n1.5 Servings (150 Grams)\n78\n");

        Food slices = new Food("Bread", 100, 4, 18, 1, 2, 1, 0, 0, 0, 200, 2, "slice", MacroValuesFor.SERVING, 1, Food.DBType.USER_CREATED_FOODS_DB);
        // A serving of this food covers 2 slices, so 3 slices are 1.5 servings, or 150 kcal, while
        // 2 servings give 200.
        assertEquals(150, FoodUtils.calculateMacrosByAmount(3, "slice", slices).getCalories(), 0);
        assertEquals(200, FoodUtils.calculateMacrosByAmount(2, "SERVING", slices).getCalories(), 0);
        Food nuts = new Food("Nuts", 160, 6, 6, 14, 1, 3, 1, 0, 0, 90, 1, "OZ", MacroValuesFor.SERVING, 2, Food.DBType.USER_CREATED_FOODS_DB);
        // One serving of these nuts is one ounce, 28.3495 g. Two servings are 56.699 g, and
        // 14.17475 g is half a serving, giving 80 of its 160 kcal.
        assertEquals(56.699, FoodUtils.convertAmountToGrams(2, "SERVING", nuts), 1e-9);
        assertEquals(80, FoodUtils.calculateMacrosByAmount(14.17475, "GRAMS", nuts).getCalories(), 0);
        assertEquals(10000, FoodUtils.calculateMacrosByAmount(50, "GRAMS", FoodsDBHelper.getFood(5, 0)).getTransFats(), 0);
    }

    /** The own-food form refuses an empty name, missing calories and a missing amount; empty macros are asked about. */
    @Test
    public void ownFoodFormRefusals() throws Exception {
        Activity form = click(fab(freshApp()).findViewById(R.id.createFoodSfa));
        String[] refusals = {"", "Tea", "2"};
        int[] toasts = {R.string.enter_valid_food_name, R.string.enter_valid_calories, R.string.enter_valid_serving_amount};
        // Each pass fills one more field, so the same Save click gives the next refusal: no name,
        // then no calories, then no amount.
        for (int i = 0; i < 3; i++) {
            if (i == 1) Wizard.type(form.findViewById(R.id.food_name_et), refusals[i]);
            if (i == 2) ((StartLabelEditText) form.findViewById(R.id.calories_let)).setText(refusals[i]);
            form.findViewById(R.id.positive_nff).performClick();
            assertEquals(form.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(form.isFinishing());
        // No refused save writes a row.
        assertEquals("", query("SELECT Name FROM UserCreatedFoods"));
        TextView serving = form.findViewById(R.id.serving_et);
        Wizard.type(serving, "5");
        // The whole insertion is refused, not just part of it.
        serving.getEditableText().insert(0, "0."); // 0.5 is under the least amount, 1
        assertEquals("5", serving.getText().toString());
        Wizard.type(serving, "250");
        // 250 g with protein, carbohydrates and fats empty opens the question instead of saving.
        form.findViewById(R.id.positive_nff).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(has(ask.getWindow().getDecorView(), form.getString(R.string.nffMacrosEmpty)));
        ask.findViewById(R.id.positiveButton).performClick();
        Activity select = host.settle();
        waitMain(300);
        // 2 kcal per 100 g at 250 g shows as 5; the stored values default to per HUNDRED_GRAMS,
        // with protein saved as 0.
        assertShows(select, "My foods\nTea\n250 Grams\n5\n");
        assertEquals("Tea 2 0 250 GRAMS HUNDRED_GRAMS|", query("SELECT Name, Calories, Protein, Amount, measurement_unit, Macro_Values_For FROM UserCreatedFoods"));
    }

    /** In Hebrew the bundled foods are searched by their Hebrew names, every typed word anywhere in the name. */
    @Test
    public void searchInHebrew() throws Exception {
        Activity main = freshApp();
        // Stores the Hebrew language, finishes the app and starts a new Host, so the next start
        // reads it.
        main.getSharedPreferences("SharedPrefs", 0).edit().putString("CALC", "he").commit();
        main.finish();
        host.settle();
        host = new Host();
        Activity select = fab(host.start(MainActivity.class));
        search(select, "תפוח");
        ViewGroup list = select.findViewById(R.id.rootRecycler);
        assertShows(select, "מזונות\nתפוח עץ\n100 גרמים\n52\n");
        assertTrue(has(list, "תפוח אדמה אפוי"));
        // The two words in the other order still match, and the second word rules out the row that
        // lacks it.
        search(select, "עץ תפוח");
        assertTrue(has(list, "תפוח עץ"));
        assertFalse(has(list, "תפוח אדמה אפוי"));
        search(select, "apple");
        // An English query finds nothing once the names are Hebrew.
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
    }

    /** A food goes into a meal once; moving it into a meal that holds it is refused; deleting a meal's last food removes the meal. */
    @Test
    public void mealFoodRefusals() throws Exception {
        Activity main = addTo(pick(fab(freshApp()), "appl", "Apple"), "Breakfast");
        main = addTo(pick(fab(main), "appl", "Apple"), "Breakfast");
        // The second apple is refused with a toast, and Breakfast keeps its single 52 kcal entry.
        assertEquals(main.getString(R.string.cantAddFoodToMealTwice), ShadowToast.getTextOfLatestToast());
        assertEquals("52", mealText(main, "Breakfast", R.id.mealCalories));
        main = addTo(pick(fab(main), "appl", "Apple"), "Lunch");
        main = addTo(pick(fab(main), "banana", "Banana"), "Lunch");
        choose(longPress(main, "Breakfast", "Apple"), R.string.moveToOtherMeal);
        choose(null, "Lunch");
        // Lunch already holds an apple, so moving the Breakfast apple there is refused.
        assertEquals(main.getString(R.string.selectDifferentMeal, "Lunch"), ShadowToast.getTextOfLatestToast());
        choose(longPress(main, "Lunch", "Banana"), R.string.moveToOtherMeal);
        choose(null, "Breakfast");
        choose(longPress(main, "Lunch", "Apple"), R.string.deleteFood);
        waitMain(300);
        // Lunch lost its last food, so the meal itself is removed from the drawer.
        assertFalse(has(meals(main), "Lunch"));
        // Breakfast holds the apple (52) and the moved banana (89), which is 141.
        assertEquals("141", mealText(main, "Breakfast", R.id.mealCalories));
        assertEquals(141, ((MyArcProgress) main.findViewById(R.id.caloriesConsumedProgress)).getProgress());
        assertEquals("Breakfast Apple|Breakfast Banana|", query("SELECT Meal_Name, DefaultName FROM Meals JOIN MealFoods USING(Meal_ID) JOIN Foods USING(Food_ID) ORDER BY 2"));
    }

    /**
     * Starts MainActivity and runs the wizard with the same answers in every test, ending on the
     * main screen.
     */
    private Activity freshApp() {
        host.start(MainActivity.class);
        return Wizard.run(host, true, 30, "70", "60", 165);
    }

    // ---------------------------------------------------------------------------------------------

    private Activity fab(Activity main) {
        Activity top = main;
        // Taps the button again, at most twice in all, while the main screen is still on top after
        // a tap.
        for (int i = 0; i < 2 && top == main; i++) {
            main.findViewById(R.id.mainFab_am).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            top = host.settle();
        }
        return top;
    }

    /** Types the query into the search box and taps the food's row. */
    private Activity pick(Activity select, String query, String food) throws InterruptedException {
        // The search runs first, so the row is looked for among the filtered results.
        search(select, query);
        Activity add = click(row((ViewGroup) select.findViewById(R.id.rootRecycler), food));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return add;
    }

    static void assertShows(Activity activity, String texts) {
        // The expected text must appear as one run in Screen.texts, so neighbouring texts,
        // separated by newlines, are matched in order.
        String shown = Screen.texts(activity);
        assertTrue("expected " + texts + " in\n" + shown, shown.contains(texts));
    }

    /** Taps the amount, types it and presses Done. */
    static void enter(Activity add, String amount) {
        Wizard.enter(add.findViewById(R.id.smartNumberPicker), amount);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static String pickerText(Activity add) {
        return Utils.findInput((ViewGroup) add.findViewById(R.id.smartNumberPicker)).getText().toString();
    }

    static float ads() {
        // -1 is returned when the key is missing, so any expected count then fails.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", 0).getFloat("ADS_ACTION_COUNT", -1);
    }

    /** The tutorial shown over the screen, if any. */
    static ShowcaseView showing(Activity activity) {
        // Idles first, so a tutorial posted to the looper is already in the view tree.
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View c = content.getChildAt(i);
            if (c instanceof ShowcaseView && ((ShowcaseView) c).isShowing()) return (ShowcaseView) c;
        }
        return null;
    }

    /** Long-presses a row of the select-food list; gives the menu that opens. */
    static Dialog longPressed(Activity select, String food) {
        // The first row containing the food's name gets the long press; an exception is thrown if
        // none does.
        row((ViewGroup) select.findViewById(R.id.rootRecycler), food).performLongClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void search(Activity select, String query) throws InterruptedException {
        Wizard.type(select.findViewById(R.id.foodQuerySearch), query);
        waitMain(300);
    }

    private Activity addTo(Activity add, String meal) throws InterruptedException {
        // The touch dismisses the meal-name tutorial, if one is shown, before typing.
        touch(add.findViewById(R.id.mealName));
        Wizard.type(add.findViewById(R.id.mealName), meal);
        Activity main = click(add.findViewById(R.id.addButton));
        waitMain(300);
        return main;
    }

    /** From the select-food screen: Create food, the form, the unit dialog, Save. */
    private Activity createFood(Activity select, String name, String amount, String customUnit, String valuesFor, String... values) throws InterruptedException {
        Activity form = click(select.findViewById(R.id.createFoodSfa));
        Wizard.type(form.findViewById(R.id.food_name_et), name);
        Wizard.type(form.findViewById(R.id.serving_et), amount);
        if (customUnit != null) {
            form.findViewById(R.id.current_measurement_unit_tv).performClick();
            ShadowLooper.idleMainLooper();
            Dialog d = ((DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("SelectMeasurementUnitDialog")).getDialog();
            d.findViewById(R.id.customButton).performClick();
            Wizard.type(d.findViewById(R.id.customEt), customUnit);
            d.findViewById(R.id.positiveButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        if (valuesFor != null) {
            DynamicWidthSpinner spinner = form.findViewById(R.id.macroValuesForSpinner);
            spinner.setSelection(spinner.getIndex(valuesFor));
        }
        int[] ids = {R.id.calories_let, R.id.protein_let, R.id.carbohydrates_let, R.id.fats_let};
        for (int i = 0; i < values.length; i++) ((StartLabelEditText) form.findViewById(ids[i])).setText(values[i]);
        // Save returns to the previous screen, whose list is reloaded off the main thread, hence
        // the wait.
        Activity back = click(form.findViewById(R.id.positive_nff));
        waitMain(300);
        return back;
    }

    private Activity click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        // Idles the looper so any activity started by the click is running before settle.
        return host.settle();
    }

    static void waitMain(int ms) throws InterruptedException {
        // The search filter and the meal drawer's loader run on background threads.
        for (int i = 0; i < ms / 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger put on the view and lifted off it. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // ACTION_CANCEL rather than ACTION_UP, so the view's touch listeners see the finger but no
        // click fires.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    static ViewGroup meals(Activity main) {
        return main.findViewById(R.id.recycler_view);
    }

    static String mealText(Activity main, String meal, int id) {
        return ((TextView) row(meals(main), meal).findViewById(id)).getText().toString();
    }

    /** Taps a food in a meal of the drawer. */
    private Activity tap(Activity main, String meal, String food) {
        ListView list = row(meals(main), meal).findViewById(R.id.mealListView);
        View item = row(list, food);
        // The child index doubles as the adapter position, which holds while the list's rows are
        // laid out from its first item.
        list.performItemClick(item, list.indexOfChild(item), list.indexOfChild(item));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host.settle();
    }

    /** Long-presses a food in a meal; gives the menu that opens. */
    static Dialog longPress(Activity main, String meal, String food) {
        ListView list = row(meals(main), meal).findViewById(R.id.mealListView);
        View item = row(list, food);
        // Calls the long-click listener directly with the row's child index as its position.
        list.getOnItemLongClickListener().onItemLongClick(list, item, list.indexOfChild(item), list.indexOfChild(item));
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void choose(Dialog menu, int resId) throws InterruptedException {
        // The string is resolved with the dialog's context, so it matches the language the menu
        // shows.
        choose(menu, menu.getContext().getString(resId));
    }

    /** Taps the item with the text in a list dialog (the latest one when null). */
    static void choose(Dialog menu, String text) throws InterruptedException {
        Dialog d = menu != null ? menu : ShadowDialog.getLatestDialog();
        // The app shows both the framework AlertDialog and AppCompat's; each keeps its own
        // getListView.
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                // Item i is clicked as child i, so the item must be laid out at that child index.
                list.performItemClick(list.getChildAt(i), i, i);
                waitMain(200);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The child of the list whose texts include the text. */
    static View row(ViewGroup parent, String text) {
        // Returns the first child holding an exact text match and throws if none does.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View c = parent.getChildAt(i);
            if (has(c, text)) return c;
        }
        throw new AssertionError("no row " + text);
    }

    static boolean has(View v, String text) {
        // The whole text must be equal, not just contain the string; contentEquals also compares
        // styled text.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String query(String sql) {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the cursor even when a query fails.
        try (Cursor c = UserDataDB.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Columns are joined by spaces and each row ends in '|'; no rows gives "", and a
                // NULL column appears as "null".
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? " " : "").append(c.getString(i));
                sb.append('|');
            }
        }
        return sb.toString();
    }
}
