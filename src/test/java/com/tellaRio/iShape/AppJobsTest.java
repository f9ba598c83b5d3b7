/*
 * Robolectric tests that drive MainActivity and its helpers through clicks, alarms and activity
 * results, then check the posted notifications, the dialogs, SharedPreferences and ad state.
 * freshProcess resets shared statics before each test. Most tests call setUp, which runs the setup
 * wizard so MainActivity shows with known goals; the update, own-food and TestActivity tests start
 * their own activities instead. The helpers at the bottom fire alarms, feed meal results into
 * MainActivity, open the profile unit picker and find rows by text. Private fields are read and
 * replaced through reflection with field().
 */
package com.tellaRio.iShape;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellaRio.iShape.Activitys.AddFoodActivity;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SelectFoodActivity;
import com.tellaRio.iShape.Activitys.TestActivity;
import com.tellaRio.iShape.Activitys.UserFoodActivity;
import com.tellaRio.iShape.CustomViews.StartLabelEditText;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Managers.InAppUpdateHelper;
import com.tellaRio.iShape.Notifications.NotificationReceiver;
import com.tellaRio.iShape.Utils.AdsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.tellaRio.iShape.ProfileJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-15 and 17: reminders, review flow, in-app update, ads, analytics, TestActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppJobsTest {

    /**
     * Holds the activities of the current simulated session. It is replaced whenever a test
     * restarts the app.
     */
    private Host host;
    /**
     * The MainActivity showing after the wizard or after the latest restart.
     */
    private Activity main;

    /** As a new process: the app's database, AdsUtils and the rows' click cooldown made anew. */
    @Before
    public void freshProcess() throws Exception {
        ProfileJobTest.freshStatics();
        // Nulls the private singleton before initializeInstance runs, so the previous test's
        // AdsUtils is not left in place.
        field(AdsUtils.class, "instance").set(null, null);
        AdsUtils.initializeInstance(RuntimeEnvironment.getApplication());
    }

    /** A woman of 30, 165 cm, lightly active, 70 kg aiming at 60: 1402 kcal and 2200 ml a day. */
    private void setUp() {
        host = new Host();
        host.start(MainActivity.class);
        main = Wizard.run(host, true, 30, "70", "60", 165);
    }

    @Test
    public void remindersAreScheduledPostedAndSwitchedOff() throws Exception {
        setUp();
        // Every scheduled alarm must repeat daily and target NotificationReceiver. Only the
        // trigger times are kept, in whole seconds.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs() / 1000);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Sorting, together with min and max below, makes the check independent of the clock. At
        // 15:30, for example, the 20:00 alarm is today and the 14:00 one is tomorrow, so 20:00
        // comes first.
        times.sort(null);
        assertEquals(Arrays.asList(Math.min(next(14), next(20)), Math.max(next(14), next(20))), times);

        // Nothing is logged yet, so the text shows 0 kcal eaten and the whole 2200 ml still to
        // drink.
        Notification posted = fire(shadowOf(alarms).getScheduledAlarms().get(0));
        assertEquals("_id_0", posted.getChannelId());
        assertEquals("Your daily overview", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have eaten 0 of your 1402 kcal today.\nDrink 2200 ml more water to reach your goal.", bigText(posted));

        // Switching the profile toggle off must cancel both alarms and store the off state.
        tap(main.findViewById(R.id.bottomNaviProfile));
        tap(main.findViewById(R.id.switch_overview_notifications));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(prefs().getBoolean("OVERVIEW_NOTIFICATIONS_STATE", true));
    }

    @Test
    public void reminderTextFollowsTheWaterDrunk() throws Exception {
        setUp();
        // Taken before any water is logged, so the same alarm can be fired twice.
        ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        WaterLogsDBHelper.insertWaterLog(1100);
        // 1100 of the 2200 ml goal is 50%, which leaves 1100 ml to go.
        assertTrue(bigText(fire(alarm)).endsWith("\nYou are 50% of the way to your water goal, 1100 ml to go."));
        WaterLogsDBHelper.insertWaterLog(1100);
        // A second 1100 ml brings the total to 2200 and reaches the goal.
        assertTrue(bigText(fire(alarm)).endsWith("\nGreat job! You reached your water goal of 2200 ml."));
    }

    @Test
    public void loggingAMealAfterFiveSessionsAndThreeDaysAsksForAReview() throws Exception {
        setUp();
        // Back-dated so that the three-day minimum is met.
        prefs().edit().putLong("FIRST_OPEN_TIME", daysAgo(3)).commit(); // installed 3 days ago
        // Each pass finishes the top activity and starts MainActivity in a new Host, which counts
        // as one more session.
        for (int i = 0; i < 3; i++) { // sessions 3, 4 and 5
            host.top().finish();
            host.settle();
            host = new Host();
            main = host.start(MainActivity.class);
        }
        Activity select = fab();
        if (select == main) select = fab(); // the first tap closes the tutorial
        ((EditText) select.findViewById(R.id.foodQuerySearch)).setText("appl");
        // Gives the background search up to about half a second, draining the main looper between
        // waits. The further second then lets the posted results reach the list.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20); // the search runs off the main thread
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // rowWith matches a row only when one of its TextViews shows exactly "Apple".
        rowWith(select.findViewById(R.id.rootRecycler), "Apple").performClick();
        Activity add = host.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        add.findViewById(R.id.addButton).performClick();
        // Saving returns to MainActivity, which then runs its review check on the result.
        assertEquals(main, host.settle());
        ShadowLooper.idleMainLooper();

        // The positive answer to the first question leads to the store prompt, and Rate opens the
        // store page and marks the app as rated.
        Dialog first = dialog(main, "base_dialog");
        assertEquals("Enjoying iShape?", title(first));
        tap(first.findViewById(R.id.positiveButton)); // Love it!
        Dialog rate = dialog(main, "rate_dialog");
        assertEquals("Would you rate us in the store?", title(rate));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.supplementary_text).getVisibility());
        tap(rate.findViewById(R.id.positiveButton)); // Rate
        assertEquals("market://details?id=com.tellaRio.iShape", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(prefs().getBoolean("HAS_ALREADY_RATED", false));
        // Five sessions are counted, and the question has been shown once.
        assertEquals(5, prefs().getInt("TOTAL_SESSIONS_COUNT", 0));
        assertEquals(1, prefs().getInt("DIALOG_SHOW_COUNT", 0));
    }

    @Test
    public void reviewThresholdsIntervalMaximumAndFeedback() {
        setUp();
        // An empty stored meal whose id mealLogged hands back as the add-food result.
        long meal = MealsDBHelper.insertMeal("Lunch", new ArrayList<>(), false);
        prefs().edit().putLong("FIRST_OPEN_TIME", daysAgo(3)).putInt("TOTAL_SESSIONS_COUNT", 4).commit();
        assertNull(mealLogged(meal)); // 4 sessions
        prefs().edit().putLong("FIRST_OPEN_TIME", daysAgo(2)).putInt("TOTAL_SESSIONS_COUNT", 5).commit();
        assertNull(mealLogged(meal)); // 2 days
        prefs().edit().putLong("FIRST_OPEN_TIME", daysAgo(3)).commit();
        // Both thresholds are met now, so the question shows. The negative answer leads to the
        // feedback question.
        tap(mealLogged(meal).findViewById(R.id.negativeButton)); // Could be better
        Dialog feedback = dialog(main, "feedback_dialog");
        assertEquals("Would you tell us how we can do better?", title(feedback));
        // Done before OK, because tapping OK is expected to start a mailto intent.
        installMailApp();
        tap(feedback.findViewById(R.id.positiveButton)); // OK, sure
        assertEquals("mailto:", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        // Choosing feedback does not count as rating.
        assertFalse(prefs().getBoolean("HAS_ALREADY_RATED", false));

        assertNull(mealLogged(meal)); // asked today: 7 days must pass
        // Each round back-dates the last showing by 7 days, which allows one more question.
        // Backing out of it still counts, so the count goes to 2 and then to 3.
        for (int shown = 2; shown <= 3; shown++) {
            prefs().edit().putLong("LAST_TIME_RATE_SHOWN", daysAgo(7)).commit();
            Dialog asked = mealLogged(meal);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // back works after its first 800 ms
            asked.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNull(dialog(main, "base_dialog"));
            assertEquals(shown, prefs().getInt("DIALOG_SHOW_COUNT", 0));
        }
        prefs().edit().putLong("LAST_TIME_RATE_SHOWN", daysAgo(7)).commit();
        assertNull(mealLogged(meal)); // at most 3 times
    }

    @Test
    public void emptyMacrosQuestionCanBeTurnedOff() {
        // Tea has calories but no macros, which brings up the question tagged NewFileFoodActivity.
        // Ticking the box and confirming stores the flag and closes the form, and the next save
        // (Milk) skips the question.
        Activity form = ownFoodSaved("Tea");
        Dialog ask = dialog(form, "NewFileFoodActivity");
        ViewGroup box = ask.findViewById(R.id.content);
        assertEquals("Don't show this again", ((TextView) box.findViewById(R.id.checkBox_mcb)).getText().toString());
        tap(box.findViewById(R.id.layout_mcb));
        tap(ask.findViewById(R.id.positiveButton));
        assertTrue(prefs().getBoolean("MACROS_EMPTY_DONT_SHOW_AGAIN_SHOT", false));
        assertTrue(form.isFinishing());
        form = ownFoodSaved("Milk");
        assertNull(dialog(form, "NewFileFoodActivity")); // saved without asking
        assertTrue(form.isFinishing());
    }

    /** An own food with no protein, carbs or fats, saved. */
    private static Activity ownFoodSaved(String name) {
        Activity form = new Host().start(UserFoodActivity.class);
        Wizard.type(form.findViewById(R.id.food_name_et), name);
        ((StartLabelEditText) form.findViewById(R.id.calories_let)).setText("2");
        Wizard.type(form.findViewById(R.id.serving_et), "250");
        tap(form.findViewById(R.id.positive_nff));
        return form;
    }

    @Test
    public void inAppUpdateFindsNoPlayStoreAndOffersNothing() throws Exception {
        // Set to 2 so the count can be checked unchanged after the failed lookup.
        prefs().edit().putInt("IN_APP_UPDATE_SESSIONS_COUNT", 2).commit();
        MainActivity started = new Host().start(MainActivity.class);
        InAppUpdateHelper helper = (InAppUpdateHelper) field(MainActivity.class, "inAppUpdateHelper").get(started);
        // The update-info task from the helper's own manager. It is polled for up to 100 x 20 ms
        // until it completes, and under Robolectric it fails for lack of a Play Store.
        Task<AppUpdateInfo> info = ((AppUpdateManager) field(InAppUpdateHelper.class, "appUpdateManager").get(helper)).getAppUpdateInfo();
        for (int i = 0; i < 100 && !info.isComplete(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) info.getException()).getErrorCode());
        assertNull(shadowOf(started).getLastIntentSenderRequest()); // no update flow
        assertEquals(2, helper.getInAppUpdateSessionsCount()); // neither counted nor reset
    }

    @Test
    public void bannerMakesRoomAndInterstitialShowsEveryFiveActions() throws Exception {
        setUp();
        // The banner is 50 dp, converted to pixels at this device's density.
        int banner = Math.round(50 * main.getResources().getDisplayMetrics().density);
        assertEquals(banner, ((MainActivity) main).adView.getHeight());
        // The activity's root content is pushed down by the banner's height, so nothing sits under
        // the banner.
        View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(banner, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);

        // A pick in a profile dialog is a small action (0.5); at 5 (actions_to_popup_ad) one shows
        tap(main.findViewById(R.id.bottomNaviProfile));
        // i % 2 alternates the picked item between 0 and 1.
        for (int i = 1; i <= 10; i++) pickFoodUnit(i);
        assertEquals(0f, prefs().getFloat("ADS_ACTION_COUNT", -1), 0f);
        InterstitialAd interstitial = (InterstitialAd) field(AdsUtils.class, "mInterstitialAd").get(AdsUtils.getInstance());
        assertTrue(interstitial.isLoaded()); // shown, closed and loaded again
        // The app's listener is swapped for one that counts openings and still forwards onAdClosed
        // to the app's handler.
        Field listener = field(InterstitialAd.class, "mAdListener");
        AdListener app = (AdListener) listener.get(interstitial);
        int[] opened = {0};
        listener.set(interstitial, new AdListener() {
            @Override
            public void onAdOpened() {
                opened[0]++;
            }

            @Override
            public void onAdClosed() {
                app.onAdClosed();
            }
        });
        // Nine picks make 4.5 and open no ad. The tenth reaches 5, opens one and resets the count
        // to 0.
        for (int i = 1; i <= 9; i++) pickFoodUnit(i);
        assertEquals(0, opened[0]);
        assertEquals(4.5f, prefs().getFloat("ADS_ACTION_COUNT", -1), 0f);
        pickFoodUnit(10);
        assertEquals(1, opened[0]);
        assertEquals(0f, prefs().getFloat("ADS_ACTION_COUNT", -1), 0f);
    }

    @Test
    public void analyticsGoesThroughTheRealFirebaseAnalytics() {
        // Verbose logging on the FA tag lets the test read the real Firebase Analytics messages
        // from ShadowLog.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        setUp();
        tap(main.findViewById(R.id.bottomNaviProfile)); // logs the screen
        tap(main.findViewById(R.id.star_btn).findViewById(R.id.layout_srb)); // logs the button
        // Consumes the activity that the star button started.
        shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirebaseAnalytics.class, App.mFirebaseAnalytics.getClass());
        StringBuilder log = new StringBuilder(); // MainActivity.onResume turns collection off and on
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) log.append(item.msg).append('\n');
        assertTrue(log.toString(), log.indexOf("Setting app measurement enabled (FE): false\n") >= 0);
        assertTrue(log.toString(), log.indexOf("Setting app measurement enabled (FE): true\n") >= 0);
    }

    @Test
    public void testActivityShowsItsLayout() {
        assertTrue(Screen.texts(new Host().start(TestActivity.class)).contains("Test screen"));
    }

    /** The next hh:00, in whole seconds (the alarm keeps the milliseconds of "now"). */
    private static long next(int hour) {
        // Returns today's hh:00:00 unless that is already past, and otherwise tomorrow's. At
        // 15:30, next(14) is tomorrow 14:00 and next(20) is today 20:00.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis() / 1000;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The strict comparison keeps today's time when now falls in that very second.
        if (calendar.getTimeInMillis() / 1000 < now) calendar.add(Calendar.DATE, 1);
        // Dividing by 1000 drops the milliseconds that calendar kept from now, in the same way the
        // alarm times are truncated.
        return calendar.getTimeInMillis() / 1000;
    }

    /** The alarm goes off: its broadcast reaches NotificationReceiver, which posts the overview. */
    private static Notification fire(ScheduledAlarm alarm) throws Exception {
        // Earlier notifications are cleared so that exactly one is expected.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // send() delivers the alarm's broadcast, and idling the looper lets NotificationReceiver
        // run.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String bigText(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    /** MainActivity gets AddFoodActivity's result; gives the question it asks, if any. */
    private Dialog mealLogged(long mealId) {
        ((MainActivity) main).onFinishedAddFood.launch(new Intent(main, SelectFoodActivity.class));
        // launch only records the request. receiveResult then delivers RESULT_OK with the meal id
        // and the update sync type to the launcher's callback.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(AddFoodActivity.MEAL_ID, mealId)
                .putExtra(AddFoodActivity.MEAL_SYNC_TYPE, AddFoodActivity.SYNC_TYPE_UPDATE_MEAL));
        ShadowLooper.idleMainLooper();
        // null when no base_dialog fragment is showing.
        return dialog(main, "base_dialog");
    }

    /**
     * Taps the add button, waits a second and returns whatever activity is then on top. That may
     * still be MainActivity while the tutorial is shown.
     */
    private Activity fab() {
        main.findViewById(R.id.mainFab_am).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host.settle();
    }

    private void pickFoodUnit(int i) {
        // Opens the food-units row's dialog and picks item 0 or 1. The 400 ms of idle time lets
        // delayed work after the pick run.
        tap(main.findViewById(R.id.foodUnits_pf).findViewById(R.id.layout_srb));
        shadowOf((android.app.AlertDialog) dialog(main, "GeneralProfileDialog")).clickOnItem(i % 2);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * Only direct children are checked, and a miss fails with the text in the message.
     */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth first, with exact text equality.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Milliseconds in local time, in the form that FIRST_OPEN_TIME and LAST_TIME_RATE_SHOWN are
     * written here.
     */
    private static long daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTimeInMillis();
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
