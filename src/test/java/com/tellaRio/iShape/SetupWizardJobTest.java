/*
 * Drives the setup wizard by clicks through Wizard and Host, starting from a cleared database, and
 * checks the results page against the BMR, TDEE, deficit and macro formulas and what finishing
 * writes to SharedPreferences and to today's day row. Two tests go straight to the results page,
 * one for a woman in kilograms and centimetres and one for a man in pounds and feet. The third
 * walks the pages one by one: each refusal's toast, the rate page's calorie floor, and how a goal
 * equal to the weight removes the rate page. Calories and grams are expected truncated.
 */
package com.tellaRio.iShape;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Enums.ActivityLevel;
import com.tellaRio.iShape.Enums.GainLoseStatus;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static com.tellaRio.iShape.Managers.SharedPreferencesHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the setup wizard, its results page against the formulas, and what finishing stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SetupWizardJobTest {

    @Before
    public void freshProcess() throws Exception {
        // Only the database is reset here; each test makes its own Host.
        Fresh.database();
    }

    @Test
    public void womanInCentimetresAndKilograms() {
        Host host = new Host();
        host.start(MainActivity.class);
        // results stops on the results page without finishing, so its texts are read before
        // Wizard.finish.
        Activity setup = Wizard.results(host, true, 30, "70", "60", 165);
        // BMR 10*70 + 6.25*165 - 5*30 - 161 = 1420.25; lightly active *1.375 = 1952.84 (TDEE);
        // losing 0.5 kg a week: 7700*0.5/7 = 550 kcal a day less: 1402.84.
        // Losing: 30% protein and 40% carbs at 4 kcal/g, 30% fats at 9 kcal/g.
        assertEquals("1402 kcal 105 140 46", results(setup));
        // 10 kg at 0.5 kg a week: 20 weeks.
        assertEquals(estimation(setup, "10", 0, 140), text(setup, R.id.estimationTv));

        Activity main = Wizard.finish(host, setup);
        // The main screen started again, now with its tabs.
        assertNotNull(((MainActivity) main).getCaloriesFragment());
        // The stored settings are read back through SharedPreferencesHelper's getters.
        SharedPreferences prefs = fetchSharedPrefs(main);
        assertEquals(Gender.Female, getGender(prefs));
        assertEquals(30, getAge(prefs));
        assertEquals(165, getHeight(prefs));
        assertEquals(HeightPreference.Centimeters, getHeightPreference(prefs));
        assertEquals(WeightPreference.kg, getWeightPreference(prefs));
        assertEquals(MeasurementUnit.GRAMS, getMeasurementUnitPreference(prefs));
        assertEquals(ActivityLevel.Light, getActivityLevel(prefs));
        assertEquals(GainLoseStatus.LOSE, getGainLoseStatus(prefs));
        assertEquals(0.5f, getGainLoseRate(prefs), 0);
        assertEquals(60f, getGoalWeight(prefs), 0);
        // 2200 ml is the water goal stored for a woman.
        assertEquals(2200, getWaterGoal(prefs));
        // The goal date is stored as a working-day string 140 days from today.
        assertEquals(Utils.getWorkingDayDateFormatted(daysFromToday(140)), getGoalDate(prefs));
        // Today's row: weight 70, calories 1402 from 1402.84, grams 105 (x 0.3 / 4 = 105.2), 140
        // (x 0.4 / 4 = 140.3) and 46 (x 0.3 / 9 = 46.8), TDEE to 0.01.
        assertDay(70, 1402, 105, 140, 46, 1952.84);
    }

    @Test
    public void manInFeetAndPounds() {
        Host host = new Host();
        host.start(MainActivity.class);
        // false selects the man; the weights are typed in pounds and the height picked as 5 ft 11
        // in.
        Activity setup = Wizard.resultsImperial(host, false, 40, "200", "180", 5, 11);
        // 200 lbs = 90.72 kg; 5 ft 11 in = 180 cm (180.34 cut); BMR 907.18 + 6.25*180 - 5*40 + 5 =
        // 1837.18; *1.375 = 2526.13; losing 1 lb a week: 7700*0.4536/7 = 498.95 a day: 2027.18.
        assertEquals("2027 kcal 152 202 67", results(setup));
        // 20 lbs at 1 lb a week.
        assertEquals(estimation(setup, "20", 1, 140), text(setup, R.id.estimationTv));

        Activity main = Wizard.finish(host, setup);
        assertNotNull(((MainActivity) main).getCaloriesFragment());
        SharedPreferences prefs = fetchSharedPrefs(main);
        assertEquals(Gender.Male, getGender(prefs));
        assertEquals(40, getAge(prefs));
        // The height is stored in centimetres with the feet preference alongside.
        assertEquals(180, getHeight(prefs));
        assertEquals(HeightPreference.Feet, getHeightPreference(prefs));
        assertEquals(WeightPreference.lbs, getWeightPreference(prefs));
        assertEquals(MeasurementUnit.OZ, getMeasurementUnitPreference(prefs));
        assertEquals(1f, getGainLoseRate(prefs), 0);
        // The goal weight stays in pounds, as typed.
        assertEquals(180f, getGoalWeight(prefs), 0);
        // A man's water goal is 3000 ml.
        assertEquals(3000, getWaterGoal(prefs));
        // Today's weight is kept in the chosen unit too, 200, while the TDEE is the 2526.13 worked
        // out in kilograms.
        assertDay(200, 2027, 152, 202, 67, 2526.13);
    }

    @Test
    public void pagesRefuseMistakesAndMaintainingSkipsTheRatePage() {
        Host host = new Host();
        host.start(MainActivity.class);
        // English, then Get started, which opens SetupActivity; settle returns it.
        Wizard.click(host.settle(), R.id.englishButton_las);
        Wizard.click(host.settle(), R.id.getStarted);
        Activity setup = host.settle();
        ViewPager pager = setup.findViewById(R.id.viewPager_setup);
        TabLayout dots = setup.findViewById(R.id.tabIndicator_setup);
        // Seven dots while the goal weight differs from the weight, the rate page among them.
        assertEquals(7, dots.getTabCount());
        // Picking the gender moves to the next page by itself after a pause, with no Next.
        Wizard.click(setup, R.id.female_switcher);
        Wizard.pause(host);
        assertPage(pager, dots, 1);
        Wizard.click(setup, R.id.backButton_setup);
        assertPage(pager, dots, 0);
        Wizard.next(host, setup);
        Wizard.next(host, setup);
        Wizard.next(host, setup);
        assertPage(pager, dots, 3);

        // Weight: empty, under 35 kg, and over 635 kg (the field takes no such number).
        refused(host, setup, pager, 3, R.string.enterValidValue);
        // 20 kg is under 35 kg; a 40 kg goal does not make the pair valid.
        Wizard.type(setup.findViewById(R.id.et_fws), "20");
        Wizard.type(setup.findViewById(R.id.etGoal_fws), "40");
        refused(host, setup, pager, 3, R.string.enterValidValue);
        Wizard.type(setup.findViewById(R.id.et_fws), "700");
        // The field keeps nothing when 700 is typed.
        assertEquals("", text(setup, R.id.et_fws));
        Wizard.type(setup.findViewById(R.id.et_fws), "45");
        Wizard.next(host, setup);

        // Height: 3 ft is under the centimetre list, which then shows and keeps its first value.
        Wizard.click(setup, R.id.feetTv);
        NumberPicker height = setup.findViewById(R.id.numberPicker_fsh);
        // 3 ft 0 in is 91.44 cm.
        Wizard.turn(height, setup.getString(R.string.footInchFormat, 3, 0));
        Wizard.click(setup, R.id.cmTv);
        // After the switch the picker shows the same height as the static SetupActivity.height, so
        // the value kept is the list's first.
        assertEquals(height.getDisplayedValues()[height.getValue()], String.valueOf(SetupActivity.height));
        // 160 cm is what the rate arithmetic below assumes.
        Wizard.enter(height, "160");
        Wizard.next(host, setup);
        // Page 5 is the rate page while it exists.
        assertPage(pager, dots, 5);

        // Rate: custom left empty; over 2.5 is not taken; 1 kg a week would leave
        // 10*45 + 6.25*160 - 5*25 - 161 = 1164 * 1.2 - 7700/7 = 296.8 kcal, under 700.
        Wizard.click(setup, R.id.customButton);
        // With custom chosen and its field empty, Next shows the nffCantSaveAlert toast and stays.
        refused(host, setup, pager, 5, R.string.nffCantSaveAlert);
        Wizard.type(setup.findViewById(R.id.customEt), "3");
        // 3 is over the 2.5 kg top, so the field stays empty.
        assertEquals("", text(setup, R.id.customEt));
        Wizard.type(setup.findViewById(R.id.customEt), "1");
        Wizard.next(host, setup);
        // 296.8 kcal is under the 700 floor, so Next stays on the page and RateCantAdvanceDialog
        // opens.
        assertPage(pager, dots, 5);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) setup).getSupportFragmentManager().findFragmentByTag("RateCantAdvanceDialog");
        assertEquals(setup.getString(R.string.cantAdvanceToResults), ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        // Its positive button closes it; settle runs what the click posted.
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
        host.settle();

        // Back to the weight page: the same goal as the weight drops the rate page.
        for (int i = 0; i < 2; i++) Wizard.click(setup, R.id.backButton_setup);
        // A 45 kg goal equals the 45 kg weight, which makes the goal maintain.
        Wizard.type(setup.findViewById(R.id.etGoal_fws), "45");
        Wizard.next(host, setup);
        Wizard.next(host, setup);
        // Six dots: without the rate page, page 5 is the results page and Next reads Finish.
        assertEquals(6, dots.getTabCount());
        assertPage(pager, dots, 5);
        assertEquals(setup.getString(R.string.finish), text(setup, R.id.nextButton_setup));
        // 1164 * 1.2 = 1396.8 kcal; maintaining: 25% protein, 50% carbs, 25% fats.
        assertEquals("1396 kcal 87 174 38", results(setup));
        assertEquals(setup.getString(R.string.estimatedToMaintain), text(setup, R.id.gainLoseMaintainTv));
        // A maintain goal has no change to estimate, so the estimation line is hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.estimationTv).getVisibility());

        Activity main = Wizard.finish(host, setup);
        assertNotNull(((MainActivity) main).getCaloriesFragment());
        assertEquals(GainLoseStatus.MAINTAIN, getGainLoseStatus(fetchSharedPrefs(main)));
        // Grams of 1396.8: x 0.25 / 4 = 87.3, x 0.5 / 4 = 174.6, x 0.25 / 9 = 38.8; with nothing
        // to lose the goal equals the TDEE.
        assertDay(45, 1396, 87, 174, 38, 1396.8);
    }

    /**
     * Next is refused when the page does not change and exactly one new toast shows the given
     * message.
     */
    private static void refused(Host host, Activity setup, ViewPager pager, int page, int message) {
        int toasts = ShadowToast.shownToastCount();
        Wizard.next(host, setup);
        assertEquals(page, pager.getCurrentItem());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(setup.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The pager and the dot indicator must agree on the page.
     */
    private static void assertPage(ViewPager pager, TabLayout dots, int page) {
        assertEquals(page, pager.getCurrentItem());
        assertEquals(page, dots.getSelectedTabPosition());
    }

    /** Today's row of the stored day preferences. */
    private static void assertDay(double weight, int calories, int protein, int carbs, int fats, double tdee) {
        // Weight, calories and grams must match exactly; only the TDEE gets 0.01.
        assertEquals(weight, UserStatsDBHelper.getUserWeightToday(), 0);
        assertEquals(calories, UserStatsDBHelper.getUserCalorieGoalToday(), 0);
        assertEquals(protein, UserStatsDBHelper.getUserProteinGoalToday(), 0);
        assertEquals(carbs, UserStatsDBHelper.getUserCarbohydratesGoalToday(), 0);
        assertEquals(fats, UserStatsDBHelper.getUserFatsGoalToday(), 0);
        assertEquals(tdee, UserStatsDBHelper.getUserTdeeToday(), 0.01);
    }

    /** The results page's daily calories and protein, carbs and fats grams. */
    private static String results(Activity setup) {
        return text(setup, R.id.caloriesGoal_frs) + " " + text(setup, R.id.proteinTv) + " "
                + text(setup, R.id.carbsTv) + " " + text(setup, R.id.fatsTv);
    }

    /**
     * Builds the expected estimation line from the page's template, the unit's label and the app's
     * date formatter, counting days from today.
     */
    private static String estimation(Activity setup, String change, int unit, int days) {
        return setup.getString(R.string.estimationTemplate, change,
                setup.getResources().getStringArray(R.array.weight_options)[unit],
                Utils.formatToDatePickerButton(daysFromToday(days), setup));
    }

    private static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
