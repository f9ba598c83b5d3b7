/*
 * Drives the profile tab of MainActivity under Robolectric after the setup wizard has stored a
 * 30-year-old woman of 165 cm and 70 kg aiming at 60 kg, and checks what each edit shows and
 * stores. freshProcess runs before each test: it clears the database and the rows' static click
 * flag, starts the host, runs the wizard and taps the profile tab. It leaves main as the activity
 * that every helper reads. The helpers open a row through its inner layout_srb view, find open
 * dialogs by fragment tag, type into ProfileInputDialog and read each row's value_srb text. tap
 * idles 400 ms after each click so the next tap is not dropped, and the calorie and gram numbers
 * shown are truncated, not rounded: 1402.84 shows as 1402.
 */
package com.tellaRio.iShape;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.SpecialRowButton;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Other.MaterialCheckBox;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10 for a woman of 30, 165 cm, lightly active (x1.375), 70 kg aiming at 60 at 0.5 kg a week.
 * By hand: BMR = 10 kg + 6.25 cm - 5 age - 161 (+5 for a man), TDEE = BMR x factor, goal = TDEE -
 * rate x 7700 / 7 (x 0.45359237 per lb), macros 30/40/30 % of it when losing, 4/4/9 kcal a gram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileJobTest {

    /**
     * Starts MainActivity; later taps that open another activity reach it through settle, which
     * returns the activity now on top.
     */
    private Host host;
    /**
     * The activity all helpers read from; the language change replaces it, so it is reassigned
     * there or the helpers would keep reading the finished instance.
     */
    private Activity main;

    @Before
    public void freshProcess() throws Exception {
        // Must come before the host starts, so the wizard writes into an empty database and the
        // first row tap of the test is not held back.
        freshStatics();
        host = new Host();
        host.start(MainActivity.class);
        // run returns the main activity after the wizard finishes; true selects the woman, and the
        // weights go in as the text typed into the fields.
        main = Wizard.run(host, true, 30, "70", "60", 165);
        tap(main.findViewById(R.id.bottomNaviProfile));
    }

    @Test
    public void weightEditRecalculatesTheGoals() {
        assertEquals("1402", value(R.id.caloriesGoalLayout)); // 1420.25 x 1.375 - 550
        // Opens the weight row's input dialog, prefilled with the stored weight.
        row(R.id.weightLayout);
        assertEquals("70", input().getText().toString());
        enter("68");
        assertEquals("68", value(R.id.weightLayout));
        // The new weight is stored as today's weight in the day table, not only shown on the row.
        assertEquals(68f, UserStatsDBHelper.getUserWeightToday(), 0f);
        assertEquals(1375.34, UserStatsDBHelper.getUserCalorieGoalToday(), 0.01); // 1400.25 x 1.375 - 550
        assertEquals("1375", value(R.id.caloriesGoalLayout));
        // TDEE 1400.25 x 1.375 = 1925.34, shown truncated with its unit.
        assertEquals("1925 kcal", text(R.id.tdeeValue));
        // The losing split of 1375.34 kcal: 30% / 4 = 103.15 g protein, 40% / 4 = 137.53 g carbs,
        // 30% / 9 = 45.84 g fats, each truncated.
        assertEquals("103 g 137 g 45 g", macros());
        // The expected goal date goes through the app's own formatter, so its format matches the
        // row.
        Calendar goal = Calendar.getInstance();
        goal.add(Calendar.DAY_OF_YEAR, 112); // 8 kg x 7700 / 550 a day
        assertEquals(Utils.formatToDatePickerButton(goal.getTime(), main), text(R.id.goalDateValue));
    }

    /** At the goal weight the calorie goal is the TDEE (1952.84), in kg as in lbs. */
    @Test
    public void atTheGoalWeightAUnitChangeKeepsTheTdee() {
        row(R.id.weightGoalLayout);
        enter("70");
        assertEquals("1952", value(R.id.caloriesGoalLayout));
        // Item 1 of the weight unit dialog is pounds; the calorie goal must read 1952 before and
        // after the switch.
        pick(R.id.weightUnits_pf, 1);
        assertEquals("1952", value(R.id.caloriesGoalLayout));
    }

    @Test
    public void lowValuesAreRefusedAndHandGoalsTurnAutoCalculateOff() {
        row(R.id.ageLayout);
        // 12 is refused: a toast shows and the dialog stays open, so enter can be called again on
        // it.
        enter("12");
        assertEquals("Please enter a valid value", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(main, "ProfileInputDialog").isShowing());
        // An empty field gives a different toast from a number out of range.
        enter("");
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
        enter("31");
        // A valid value dismisses the dialog and removes its fragment, so the lookup by tag gives
        // null.
        assertNull(dialog(main, "ProfileInputDialog"));
        assertEquals("31", value(R.id.ageLayout));
        // Age 31: BMR 1420.25 - 5 = 1415.25, x 1.375 = 1945.97.
        assertEquals("1945 kcal", text(R.id.tdeeValue));

        row(R.id.caloriesGoalLayout);
        enter("600"); // a woman's minimum is 700
        assertTrue(dialog(main, "ProfileInputDialog").isShowing());
        // A calorie goal typed by hand replaces the calculated one; the goal date then reads
        // Unavailable, and the macros follow 1500: 450 / 4 = 112.5, 600 / 4 = 150, 450 / 9 = 50.
        enter("1500");
        assertEquals("1500", value(R.id.caloriesGoalLayout));
        assertEquals("Unavailable", text(R.id.goalDateValue));
        assertEquals("112 g 150 g 50 g", macros());
        assertFalse(prefs().getBoolean("AUTO_CALCULATE_CALORIE_GOAL", true));
        row(R.id.weightGoalLayout);
        // Changing the goal weight while auto-calculation is off asks, in a SimpleMaterialDialog,
        // whether to turn it on again.
        enter("58");
        Dialog again = dialog(main, "SimpleMaterialDialog"); // calculate it again? yes
        assertEquals(main.getString(R.string.turnOnAutoCalculateAgain), title(again));
        // Accepting recalculates from the current state: 1945.97 - 550 = 1395.97, shown as 1395.
        tap(again.findViewById(R.id.positiveButton));
        assertEquals("58", value(R.id.weightGoalLayout));
        assertEquals("1395", value(R.id.caloriesGoalLayout));

        row(R.id.waterGoal);
        // A water goal set by hand, which calculateMyGoals can replace.
        enter("2500");
        assertEquals("2500 ml", value(R.id.waterGoal));
        tap(main.findViewById(R.id.calculateMyGoals));
        // The auto-calculate dialog is found by an empty tag; its content holds MaterialCheckBox
        // children, the first checked and the third, which the water result shows to be the water
        // goal, unchecked.
        Dialog auto = dialog(main, "");
        ViewGroup boxes = auto.findViewById(R.id.content);
        assertTrue(((MaterialCheckBox) boxes.getChildAt(0)).isChecked());
        assertFalse(((MaterialCheckBox) boxes.getChildAt(2)).isChecked());
        // The check box is tapped through its inner layout_mcb view, like the rows through
        // layout_srb.
        tap(boxes.getChildAt(2).findViewById(R.id.layout_mcb));
        tap(auto.findViewById(R.id.positiveButton));
        assertEquals("2200 ml", value(R.id.waterGoal)); // a woman's

        row(R.id.weeklyGoalLayout);
        // The weekly goal dialog is also found by an empty tag.
        Dialog weekly = dialog(main, "");
        tap(weekly.findViewById(R.id.customButton));
        ((EditText) weekly.findViewById(R.id.customEt)).setText("2"); // 2 kg: under 700 kcal
        // 2 kg a week is 2 x 7700 / 7 = 2200 kcal a day, more than the TDEE of 1945.97, so
        // RateCantAdvanceDialog opens and the stored rate stays 0.5.
        tap(weekly.findViewById(R.id.positiveButton));
        assertTrue(dialog(main, "RateCantAdvanceDialog").isShowing());
        assertEquals(0.5f, prefs().getFloat("GAIN_LOSE_RATE_KEY", 0), 0f);
    }

    @Test
    public void unitsGenderActivityHeightAndRateRecalculate() {
        // Item 1 is pounds: 70 / 0.45359237 = 154.32 and 60 kg gives 132.28, printed with two
        // decimals.
        pick(R.id.weightUnits_pf, 1);
        assertEquals("154.32", value(R.id.weightLayout));
        assertEquals("132.28", value(R.id.weightGoalLayout));
        assertEquals("Lose 1 lbs per week", value(R.id.weeklyGoalLayout)); // the 0.5 kg preset's
        assertEquals("1453", value(R.id.caloriesGoalLayout)); // 1952.84 - 498.95
        // 165 cm is 64.96 in, shown as 5 ft 5 in.
        pick(R.id.heightUnits_pf, 1);
        assertEquals("5 ft 5 in", value(R.id.heightLayout));
        pick(R.id.waterUnits_pf, 1);
        assertEquals("74 fl oz", value(R.id.waterGoal)); // 2200 ml
        pick(R.id.foodUnits_pf, 1);
        // The food unit is checked through the stored preference rather than a row.
        assertEquals("OZ", prefs().getString("FOOD_MEASUREMENT_UNIT_PREFERENCE_KEY", ""));
        // Item 0 is male: the BMR goes from -161 to +5, so 1586.25 x 1.375 = 2181.09, and the
        // water goal becomes 3000 ml, shown as 101 fl oz.
        pick(R.id.gendersLayout, 0);
        assertEquals("Male", value(R.id.gendersLayout));
        assertEquals("101 fl oz", value(R.id.waterGoal)); // 3000 ml
        assertEquals("2181 kcal", text(R.id.tdeeValue));
        // Item 3 of the activity dialog: 1586.25 x 1.725 = 2736.28.
        pick(R.id.activityLevel_pf, 3);
        assertEquals("2736 kcal", text(R.id.tdeeValue)); // x 1.725

        row(R.id.heightLayout);
        Dialog height = dialog(main, "SelectHeightDialog");
        NumberPicker picker = height.findViewById(R.id.numberPicker_shd);
        assertEquals("5 ft 5 in", picker.getDisplayedValues()[picker.getValue()]);
        // One step up the list is 5 ft 6 in.
        picker.setValue(picker.getValue() + 1);
        tap(height.findViewById(R.id.positiveButton_shd));
        assertEquals(167, prefs().getInt("HK", 0)); // 5 x 30.48 + 6 x 2.54
        assertEquals("5 ft 6 in", value(R.id.heightLayout));
        // Two more centimetres add 12.5 to the BMR: 1598.75 x 1.725 = 2757.84.
        assertEquals("2757 kcal", text(R.id.tdeeValue));

        row(R.id.weeklyGoalLayout);
        Dialog weekly = dialog(main, "");
        // With pounds chosen, the weekly dialog's first preset reads 2 lbs.
        assertEquals("2 lbs per week", ((TextView) weekly.findViewById(R.id.oneButton)).getText().toString());
        tap(weekly.findViewById(R.id.oneButton));
        tap(weekly.findViewById(R.id.positiveButton));
        assertEquals("Lose 2 lbs per week", value(R.id.weeklyGoalLayout));
        assertEquals("1759", value(R.id.caloriesGoalLayout)); // 2757.84 - 997.90
    }

    @Test
    public void linksRateFeedbackAndLanguage() throws Exception {
        row(R.id.star_btn);
        // Rating starts a store intent for the app's package and sets HAS_ALREADY_RATED.
        assertEquals("market://details?id=com.tellaRio.iShape", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(prefs().getBoolean("HAS_ALREADY_RATED", false));
        // Registers an app for mailto ACTION_SENDTO in the package manager, so the feedback intent
        // has an activity to resolve to.
        installMailApp();
        row(R.id.feedback_btn);
        Intent feedback = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("mailto:", feedback.getDataString());
        // The support address travels as the first EXTRA_EMAIL entry.
        assertEquals("support@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        row(R.id.termsAndConditions_pf);
        // The terms row opens a new activity holding a WebView; settle returns it.
        Activity terms = host.settle();
        WebView web = terms.findViewById(R.id.webView);
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        // A dynamic proxy builds a WebResourceRequest whose every method answers true, so
        // isForMainFrame reads true.
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true); // the page itself
        shadowOf(web).getWebViewClient().onReceivedError(web, page, null); // no network here
        // An error on the main frame turns on noConnectionLayout.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.noConnectionLayout).getVisibility());
        // Finishing the terms page and settling brings main back on top before the next row tap.
        terms.finish();
        host.settle();
        row(R.id.languagesButton);
        // Choosing Hebrew ends with a new MainActivity instance, which settle returns.
        tap(host.settle().findViewById(R.id.hebrewButton));
        Activity restarted = host.settle();
        assertTrue(restarted instanceof MainActivity && restarted != main);
        main = restarted;
        // The loop ends once no OK button of a tutorial is shown anywhere in the window.
        for (View ok; (ok = shownTutorialOk(main.getWindow().getDecorView())) != null; ) {
            ok.performClick(); // the calories tab's tutorials, one after the other
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        tap(main.findViewById(R.id.bottomNaviProfile));
        // Writes target/screens/profile-hebrew.png.
        Screen.png(main, "profile-hebrew");
        String texts = Screen.texts(main);
        // The profile's Hebrew labels must be among the visible texts; on a mismatch the message
        // lists every text found.
        assertTrue(texts, texts.contains("משקל נוכחי") && texts.contains("נקבה") && texts.contains("פרופיל"));
    }

    /**
     * Rows are clicked through their inner layout_srb view, not through the outer row id.
     */
    private void row(int id) {
        tap(main.findViewById(id).findViewById(R.id.layout_srb));
    }

    /**
     * For rows whose choices come as a list in GeneralProfileDialog: clicks the item, then idles
     * so the dialog closes and the screen updates.
     */
    private void pick(int rowId, int item) {
        row(rowId);
        shadowOf((AlertDialog) dialog(main, "GeneralProfileDialog")).clickOnItem(item);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private EditText input() {
        return dialog(main, "ProfileInputDialog").findViewById(R.id.editText_id);
    }

    /**
     * Types into the open input dialog and presses its positive button; a refused value leaves the
     * dialog open.
     */
    private void enter(String number) {
        input().setText(number);
        tap(dialog(main, "ProfileInputDialog").findViewById(R.id.positiveButton_id));
    }

    /**
     * The value text shown at the right of a row.
     */
    private String value(int rowId) {
        return ((TextView) main.findViewById(rowId).findViewById(R.id.value_srb)).getText().toString();
    }

    /**
     * Depth-first search for a showcase_button; isShown also needs every ancestor visible, so
     * hidden tutorials are passed over.
     */
    private static View shownTutorialOk(View view) {
        if (view.getId() == R.id.showcase_button && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View ok = shownTutorialOk(((ViewGroup) view).getChildAt(i));
            if (ok != null) return ok;
        }
        return null;
    }

    /**
     * Protein, carbs and fats rows joined with spaces, as "103 g 137 g 45 g".
     */
    private String macros() {
        return value(R.id.proteinLayout_pf) + " " + value(R.id.carbsLayout_pf) + " " + value(R.id.fatsLayout_pf);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void freshStatics() throws Exception {
        Fresh.database();
        // canClick is a static flag shared by every row's click cooldown; a value left false from
        // before would swallow the first tap.
        Field canClick = SpecialRowButton.class.getDeclaredField("canClick");
        canClick.setAccessible(true);
        canClick.set(null, true);
    }

    /** A click, then the time a user takes: past the rows' shared 300 ms click cooldown. */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * Gives null when no fragment has that tag, which lets a test check that a dialog has closed.
     */
    static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    static void installMailApp() {
        // One activity entry for the intent the feedback row sends.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    /**
     * The preferences file named SharedPrefs in private mode (0); the tests read settings such as
     * HK and GAIN_LOSE_RATE_KEY from it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", 0);
    }
}
