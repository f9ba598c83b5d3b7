/*
 * Runs the main screen in Robolectric on a fresh database, after the setup wizard, and walks the
 * day bar back, forward, past today and through the date picker. After each move it checks that
 * the calories, water and profile tabs show that day's goal, drinks and weight. Host starts
 * MainActivity and passes on activity starts and results, and Wizard.run hands back the main
 * activity. Every check settles the host before reading views. Expected dates come from the device
 * clock through day(), so the test holds on any date.
 */
package com.tellaRio.iShape;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.MyArcProgress;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Fragments.CaloriesFragment;
import com.tellaRio.iShape.Fragments.ProfileFragment;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3: the main screen's shell, the day bar, the tabs re-reading the picked day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MainShellJobTest {

    private Host host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before host.start so the app opens a new database, not the one an earlier test
        // filled through the reused singleton.
        Fresh.database();
        host = new Host();
        host.start(MainActivity.class);
        main = (MainActivity) Wizard.run(host, true, 30, "70", "60", 165);
    }

    @Test
    public void dayBarAndTabsFollowThePickedDay() {
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getLogo());
        // The banner above the main layout, which leaves it the room.
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        assertTrue(main.findViewById(R.id.mainView_am).getTop() >= ((View) main.adView.getParent()).getBottom());
        assertDate(0);
        assertTrue(main.findViewById(R.id.nextDateButton_cf).isEnabled());
        // The arc's maximum is the picked day's calorie goal; 1402 is what the wizard answers give
        // and what every day keeps unless its own goal is changed.
        assertEquals(1402, calorieArc().getMax());

        // Yesterday gets today's preferences; then the user's weight, goal and a drink that day.
        Wizard.click(main, R.id.lastDateButton_cf);
        assertDate(-1);
        assertEquals(1402, calorieArc().getMax());
        // These writes land on the picked day, yesterday: after moving back to today the goal is
        // 1402 again, the weight shows 70 and the water list is empty.
        assertEquals(70, UserStatsDBHelper.getUserWeightToday(), 0);
        UserStatsDBHelper.updateUserWeight(main, 68);
        UserStatsDBHelper.updateUserCalorieGoal(main, 1300);
        WaterLogsDBHelper.insertWaterLog(250);

        tab(R.id.bottomNaviWater, WaterFragment.class);
        assertEquals(1, waterLogs());
        tab(R.id.bottomNaviProfile, ProfileFragment.class);
        assertTrue(shows("68"));
        tab(R.id.bottomNaviCalories, CaloriesFragment.class);
        assertEquals(1300, calorieArc().getMax());

        Wizard.click(main, R.id.nextDateButton_cf);
        assertDate(0);
        assertEquals(1402, calorieArc().getMax());
        tab(R.id.bottomNaviWater, WaterFragment.class);
        assertEquals(0, waterLogs());
        tab(R.id.bottomNaviProfile, ProfileFragment.class);
        assertTrue(shows("70"));

        // Tomorrow, the last day the next button reaches, copies today (the last day changed on its
        // own date), not yesterday.
        Wizard.click(main, R.id.nextDateButton_cf);
        assertDate(1);
        // Tomorrow is the furthest day the next button reaches, so it turns disabled here and
        // enabled again after the jump ten days back.
        assertFalse(main.findViewById(R.id.nextDateButton_cf).isEnabled());
        assertTrue(shows("70"));
        assertEquals(1402, UserStatsDBHelper.getUserCalorieGoalToday(), 0);

        // The date picker reaches up to tomorrow; ten days ago is picked.
        Wizard.click(main, R.id.pickDateBtn);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the day of the year is compared, so the time of day carried by the picker's maximum
        // does not matter.
        assertEquals(day(1).get(Calendar.DAY_OF_YEAR), at(dialog.getDatePicker().getMaxDate()).get(Calendar.DAY_OF_YEAR));
        Calendar tenDaysAgo = day(-10);
        dialog.getDatePicker().updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the work from the dialog's button reach the activity and its fragments
        // before the date is read.
        host.settle();
        assertDate(-10);
        assertTrue(main.findViewById(R.id.nextDateButton_cf).isEnabled());
        assertEquals(1402, UserStatsDBHelper.getUserCalorieGoalToday(), 0);
        assertTrue(shows("70"));
    }

    /**
     * Selects the bottom item, settles, then checks every fragment: those of the given class must
     * be visible and all others hidden.
     */
    private void tab(int item, Class<? extends Fragment> shown) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        host.settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass() == shown, fragment.isVisible());
        }
    }

    private MyArcProgress calorieArc() {
        return main.findViewById(R.id.caloriesConsumedProgress);
    }

    private int waterLogs() {
        return ((ListView) main.findViewById(R.id.water_logs_lv)).getAdapter().getCount();
    }

    /** Whether a line of the visible texts is this. */
    private boolean shows(String line) {
        // Whole lines are compared, so "70" does not match inside a longer text such as "170".
        return Arrays.asList(Screen.texts(main).split("\n")).contains(line);
    }

    private void assertDate(int days) {
        // Settles first, then formats the expected date with the app's own Utils method, so the
        // test follows the app's locale and format.
        host.settle();
        assertEquals(Utils.formatToDatePickerButton(day(days).getTime(), main),
                ((TextView) main.findViewById(R.id.pickDateBtn)).getText().toString());
    }

    private static Calendar day(int days) {
        // Counts from the current moment; Calendar.add carries the offset across month and year
        // ends, so day(-10) is right in early January too.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar;
    }

    private static Calendar at(long millis) {
        // Reads the picker's milliseconds in the default time zone, the same zone day() uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
