/*
 * Checks the water tab of MainActivity by clicks after the setup wizard for a 70 kg woman, whose
 * water goal is 2200 ml: preset and custom drinks, the log list, deleting a log and moving between
 * days, in millilitres and in fluid ounces. Each result is checked three ways: the texts shown,
 * the millilitres stored in the WaterLogs table, and the bottle as drawn, scanned by pixel colour
 * down one column. Two more tests drive the outlined water shapes without a drawable and the rule
 * that a working day's logs run from one midnight to the next. The helpers click, then idle the
 * main looper for 3 s so animations and posted work finish before anything is read.
 */
package com.tellaRio.iShape;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.WaterView.WaterBottle;
import com.tellaRio.iShape.CustomViews.WaterView.WaterOutlined;
import com.tellaRio.iShape.CustomViews.WaterView.WaterOutlinedPath;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the water tab, by clicks; then the unit, goal and day rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class WaterJobTest {

    @Before
    public void freshInstall() throws Exception {
        Fresh.database();
    }

    @Test
    public void waterJob() throws Exception {
        Host host = new Host();
        // start runs the wizard and dismisses the tutorials; water opens the tab and its + menu.
        Activity main = water(start(host));
        assertEquals(Arrays.asList("160 ml", "330 ml", "500 ml"), Arrays.asList(text(main, R.id.cupTv), text(main, R.id.longTv), text(main, R.id.bottleTv)));
        // A cup, 160, and a long glass, 330: 490 ml before the custom drink.
        click(main, R.id.fab_cup);
        click(main, R.id.fab_long);
        // The custom button opens a separate activity whose seek bar counts millilitres.
        Activity add = custom(host, main);
        SeekBar seekBar = add.findViewById(R.id.seekBar);
        seekBar.setProgress(330);
        assertEquals("330 ml", text(add, R.id.test));
        // The seek bar prints its number, in black, inside itself.
        Bitmap shot = Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888);
        seekBar.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // At least one pixel must be exactly black, the colour of the number drawn on the bar.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK));
        Screen.png(add, "water-custom-330");
        click(add, R.id.addDrink);
        // Adding finishes the custom activity and brings main back on top.
        assertEquals(main, host.settle());
        idle();
        // 160 + 330 + 330 = 820 of 2200 ml, a level of 0.3727.
        assertBottle(main, 820, 2200);
        assertEquals(Arrays.asList("160 ml", "330 ml", "330 ml"), rows(main));
        // Stored in insertion order by log_id, in ml.
        assertEquals(Arrays.asList(160, 330, 330), stored());
        Screen.png(main, "water-820-of-2200");

        // Deleting the first row, the 160 ml cup, leaves 660.
        delete(main, 0);
        assertBottle(main, 660, 2200);
        assertEquals(Arrays.asList("330 ml", "330 ml"), rows(main));
        assertEquals(Arrays.asList(330, 330), stored());

        // lastDateButton_cf moves to the day before, which has no logs: empty view shown, bottle
        // at 0.
        click(main, R.id.lastDateButton_cf);
        assertBottle(main, 0, 2200);
        assertEquals(new ArrayList<String>(), rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyViewContainer).getVisibility());
        // A bottle added on that day counts for that day only; moving forward shows today's 660
        // again.
        click(main, R.id.fab_bottle);
        assertBottle(main, 500, 2200);
        assertEquals(Arrays.asList("500 ml"), rows(main));
        click(main, R.id.nextDateButton_cf);
        assertBottle(main, 660, 2200);
        assertEquals(Arrays.asList("330 ml", "330 ml"), rows(main));
    }

    /** Presets, custom amounts, bottle and logs in fluid ounces; stored in ml. */
    @Test
    public void fluidOunces() throws Exception {
        Host host = new Host();
        Activity main = start(host);
        // The unit is set before the tab is opened, so the tab reads fluid ounces from the start.
        SharedPreferencesHelper.setWaterPreference(SharedPreferencesHelper.fetchSharedPrefsEditor(main), WaterPreference.FluidOunce);
        water(main);
        // 160, 330 and 500 ml round to 5, 11 and 17 fl oz (5.41, 11.16, 16.91).
        assertEquals(Arrays.asList("5 fl oz", "11 fl oz", "17 fl oz"), Arrays.asList(text(main, R.id.cupTv), text(main, R.id.longTv), text(main, R.id.bottleTv)));
        click(main, R.id.fab_cup);
        Activity add = custom(host, main);
        SeekBar seekBar = add.findViewById(R.id.seekBar);
        // The custom default of 250 ml reads as 8 fl oz (8.45).
        assertEquals("8 fl oz", text(add, R.id.test));
        assertEquals(68, seekBar.getMax());
        // In this unit the progress counts fluid ounces: 11 fl oz is stored as 325 ml (11 x 29.57
        // = 325.3).
        seekBar.setProgress(11);
        click(add, R.id.addDrink);
        host.settle();
        idle();
        assertEquals(Arrays.asList(160, 325), stored());
        assertEquals(Arrays.asList("5 fl oz", "11 fl oz"), rows(main));
        // 160 + 325 = 485 ml shows as 16 fl oz of a 2200 ml goal shown as 74.
        assertBottle(main, 16, 74);
    }

    /** The seek bar snaps to 5 ml and remembers it; cancelling adds nothing; above the goal the bottle is full. */
    @Test
    public void customDrinkAndAboveGoal() throws Exception {
        Host host = new Host();
        Activity main = water(start(host));
        Activity add = custom(host, main);
        // The custom amount starts at 250 ml.
        assertEquals("250 ml", text(add, R.id.test));
        ((SeekBar) add.findViewById(R.id.seekBar)).setProgress(1998);
        // 1998 snaps to the nearest 5 ml step, 2000.
        assertEquals("2000 ml", text(add, R.id.test));
        click(add, R.id.addDrink);
        host.settle();
        add = custom(host, main);
        // The next opening starts at the last amount added.
        assertEquals("2000 ml", text(add, R.id.test));
        // The action bar's home leaves without adding, so only the 2000 ml log is stored.
        shadowOf(add).clickMenuItem(android.R.id.home);
        host.settle();
        idle();
        assertEquals(Arrays.asList(2000), stored());
        assertBottle(main, 2000, 2200);
        // 2000 + 500 = 2500 ml, over the 2200 ml goal.
        click(main, R.id.fab_bottle);
        WaterBottle bottle = main.findViewById(R.id.waterObject);
        assertEquals(2500, bottle.getProgress());
        // The level stops at 1.1 rather than 2500 / 2200 = 1.136.
        assertEquals(1.1f, bottle.getLevel(), 0.001f);
        int[] body = drawnBody(bottle);
        // The water's top meets the top of the drawn body: the bottle is drawn full.
        assertEquals(body[0], body[2]);
    }

    /** Shapes without their drawable draw nothing; one given later is measured; a level set without animation follows progress. */
    @Test
    public void waterShapesWithoutDrawable() {
        // Built with no attributes, so no drawable is set; measuring, laying out and drawing must
        // not throw.
        WaterOutlinedPath path = new WaterOutlinedPath(RuntimeEnvironment.getApplication(), null);
        for (View shape : new View[]{new WaterOutlined(RuntimeEnvironment.getApplication(), null), path}) {
            shape.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            shape.layout(0, 0, 200, 300);
            shape.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
        }
        // A drawable given later asks for a new layout so that it gets measured.
        path.setDrawable(R.drawable.ic_waterbottle);
        assertTrue(path.isLayoutRequested());
        path.setGoal(4);
        // Without animation the level follows at once: 2 / 4 = 0.5.
        path.setProgressNoAnim(2);
        assertEquals(0.5f, path.getLevel(), 0);
    }

    /** A day's logs run from its midnight up to, not including, the next midnight. */
    @Test
    public void dayWindow() {
        Calendar day = Calendar.getInstance();
        // One second before midnight.
        day.set(2024, Calendar.DECEMBER, 31, 23, 59, 59);
        UserDataDB.pickedDateObj = day.getTime();
        WaterLogsDBHelper.insertWaterLog(250);
        // The second log falls exactly on the next midnight.
        day.add(Calendar.SECOND, 1);
        UserDataDB.pickedDateObj = day.getTime();
        WaterLogsDBHelper.insertWaterLog(500);
        // The working day is now the new day, holding only the 500 ml log.
        assertEquals(500, WaterLogsDBHelper.getAmountInWorkingDate());
        assertEquals(1, WaterLogsDBHelper.getAllLogsInWorkingDate().size());
        // Twelve hours back is midday of the first day, whose only log is 250 ml.
        day.add(Calendar.HOUR_OF_DAY, -12);
        UserDataDB.pickedDateObj = day.getTime();
        assertEquals(250, WaterLogsDBHelper.getAmountInWorkingDate());
        assertEquals(250, WaterLogsDBHelper.getAllLogsInWorkingDate().get(0).getAmount());
    }

    // ---- the user's steps ----

    static void idle() {
        // Runs the main looper 3 s ahead, so delayed and animated work is done before any check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Setup wizard, then the first-run tutorials dismissed by their OK. */
    static Activity start(Host host) {
        // The loop ends once no ShowcaseView in the window is showing.
        host.start(MainActivity.class);
        Activity main = Wizard.run(host, true, 30, "70", "60", 165);
        for (ShowcaseView tutorial; (tutorial = tutorial(main.getWindow().getDecorView())) != null; ) {
            tutorial.findViewById(R.id.showcase_button).performClick();
            idle();
        }
        return main;
    }

    static ShowcaseView tutorial(View view) {
        // Depth-first; returns the first showing ShowcaseView found.
        if (view instanceof ShowcaseView && ((ShowcaseView) view).isShowing()) return (ShowcaseView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = tutorial(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The water tab, with its + menu opened. */
    static Activity water(Activity main) {
        click(main, R.id.bottomNaviWater);
        click(main, R.id.fab_main);
        return main;
    }

    static Activity custom(Host host, Activity main) {
        // The custom drink activity is only reachable after settle.
        main.findViewById(R.id.fab_custom).performClick();
        return host.settle();
    }

    /** Drags the logs sheet up, long-presses a log, taps "Delete drink", lets the sheet down. */
    static void delete(Activity main, int row) {
        // The log list sits in a bottom sheet, expanded so the row has a place on screen to touch.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_parent));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        idle();
        View item = ((ListView) main.findViewById(R.id.water_logs_lv)).getChildAt(row);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // A press at the row's centre in window coordinates, held 1 s, longer than the usual
        // long-press timeout, then released.
        touch(main, MotionEvent.ACTION_DOWN, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(main, MotionEvent.ACTION_UP, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
        // The long press opens an AlertDialog whose first item is Delete drink.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Delete drink", choices.getAdapter().getItem(0).toString());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle();
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent to the decor view, so the touch reaches whichever view lies under the point.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // ---- what the screen shows and what is stored ----

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows the ListView has created as children.
     */
    static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.water_logs_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.log_amount)).getText().toString());
        return rows;
    }

    static List<Integer> stored() {
        List<Integer> amounts = new ArrayList<>();
        // Straight from the WaterLogs table by log_id, in ml whatever unit the screen shows.
        try (Cursor c = UserDataDB.getInstance().getReadableDatabase().rawQuery("SELECT amount FROM WaterLogs ORDER BY log_id", null)) {
            while (c.moveToNext()) amounts.add(c.getInt(0));
        }
        return amounts;
    }

    /** The numbers the bottle prints, its level, and the water it draws: level less the wave's 2 +- 1 amplitudes. */
    static void assertBottle(Activity main, int amount, int goal) throws Exception {
        WaterBottle bottle = main.findViewById(R.id.waterObject);
        // Progress and goal in the shown unit; 820 of 2200 gives a level of 0.3727.
        assertEquals(amount + " of " + goal, bottle.getProgress() + " of " + bottle.getGoal());
        assertEquals(amount / (float) goal, bottle.getLevel(), 0.001f);
        int[] body = drawnBody(bottle);
        float height = body[1] - body[0];
        float fraction = (body[1] - body[2]) / height;
        // The wave's amplitude: 5 dp in pixels, rounded by the +0.5, as a fraction of the body
        // height.
        float amplitude = (5 * main.getResources().getDisplayMetrics().density + 0.5f) / height;
        // Expected water line: the level less two amplitudes, not below 0, within one amplitude
        // plus 0.005; for a body of, say, 600 px at density 2 (10.5 px, 0.0175) and 820 of 2200,
        // that is 0.3377 +- 0.0225.
        assertEquals("water drawn at " + fraction, Math.max(0, amount / (float) goal - 2 * amplitude), fraction, amplitude + 0.005f);
    }

    /**
     * Draws the bottle and gives, down a column left of its text, the top and bottom of its body
     * and the top of the water in it (the bottom when empty).
     */
    static int[] drawnBody(WaterBottle bottle) throws Exception {
        // Robolectric caps an endless animator at two rounds, so the wave has stopped by now; it
        // still runs on a phone. Start it again so it follows the current level.
        Field wave = WaterBottle.class.getDeclaredField("animator");
        // The wave animator is a private field, reached by reflection.
        wave.setAccessible(true);
        ((ValueAnimator) wave.get(bottle)).start();
        idle();
        Bitmap bitmap = Bitmap.createBitmap(bottle.getWidth(), bottle.getHeight(), Bitmap.Config.ARGB_8888);
        bottle.draw(new Canvas(bitmap));
        // Water and bottle are matched by exact colour, so blended edge pixels are not counted.
        int water = bottle.getResources().getColor(R.color.colorWaterNew);
        int body = bottle.getResources().getColor(R.color.colorBottle);
        int x = bottle.getWidth() * 35 / 100, top = -1, bottom = -1, surface = -1;
        for (int y = 0; y < bottle.getHeight(); y++) {
            int pixel = bitmap.getPixel(x, y);
            // top is the first row of body or water, bottom one past the last such row, and
            // surface the first water row.
            if (pixel == water || pixel == body) {
                if (top < 0) top = y;
                bottom = y + 1;
            }
            if (pixel == water && surface < 0) surface = y;
        }
        // The column must cross the body at least once.
        assertTrue(top >= 0);
        // An empty bottle has no water pixel, so the surface is taken as the bottom.
        return new int[]{top, bottom, surface < 0 ? bottom : surface};
    }
}
