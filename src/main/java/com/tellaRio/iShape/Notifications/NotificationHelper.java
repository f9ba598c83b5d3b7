/*
 * Creates the overview notification channel, schedules daily alarms that broadcast to
 * NotificationReceiver, and builds the overview notification when one of them fires.
 * setupOverviewNotifications reads the enabled state and schedules or cancels both
 * NotificationInfo alarms. The receiver then calls showOverviewNotification, which totals today's
 * calories and water, and reschedules the same alarm. Each alarm is keyed by its request code, so
 * enabling and disabling reach the same PendingIntent. The constructor registers the channel on
 * Android 8.0 and later, so it must run before any notify call.
 */
package com.tellaRio.iShape.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Fetched once in the constructor and used for both channel setup and notify.
     */
    NotificationManager notificationManager;
    Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        trySetupNotificationChannels();
    }

    /**
     * Notification channels exist only from API 26; below that level this does nothing.
     * Registering an id that already exists does not create a second channel, so this can run on
     * every construction.
     */
    private void trySetupNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overview
            MyNotificationChannel overviewChannel = MyNotificationChannel.OVERVIEW;
            NotificationChannel defaultChannel = new NotificationChannel(
                    overviewChannel.getChannelId(),
                    overviewChannel.getChannelName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setLockscreenVisibility( NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(defaultChannel);
        }
    }

    /**
     * The collapsed view shows shortMessage followed by " ...", and the expanded view shows
     * longMessage; auto-cancel removes the notification once it is tapped.
     */
    private Notification createNotification(String channelId, String title, String shortMessage, String longMessage, PendingIntent intent) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_toolbar)
                        .setContentTitle(title)
                        .setContentText(shortMessage + " ...")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(longMessage))
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setAutoCancel(true);
        return builder.build();
    }

    /**
     * Channel and info travel as serialized bytes in the intent so the receiver can rebuild them.
     * A PendingIntent is matched by request code and target component, not by extras, so a disable
     * call cancels the alarm that an earlier enable set, and FLAG_UPDATE_CURRENT refreshes the
     * extras in place.
     */
    public void scheduleNotification(boolean isEnabled,
                                     MyNotificationChannel channel,
                                     NotificationInfo info) {
        int requestCode = info.getRequestCode();
        Calendar calendar = getNextTime(info.getHour());

        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_CHANNEL_EXTRA, Utils.toByteArray(channel));
            notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_INFO_EXTRA, Utils.toByteArray(info));
        } catch (IOException e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isEnabled) {
            // From API 23 the alarm repeats daily at an inexact time; below that it fires once at
            // the exact time, which is why the receiver schedules the next alarm after each
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            else
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            LogUtils.d(TAG, "A notification alarm has been set for: " + calendar.getTime().toString());
        }
        else {
            alarmManager.cancel(pendingIntent);
            LogUtils.d(TAG, "A notification alarm with time: " + calendar.getTime().toString() + " has been canceled");
        }
    }

    /**
     * Returns hour:00:00 today in local time, or tomorrow if that time has passed; for hour 14 it
     * returns 14:00 the next day when called at 15:30, and 14:00 today when called at 09:00.
     */
    private Calendar getNextTime(int hour) {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();

        cal.setTime(now);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        if (now.after(cal.getTime())) {
            //schedule for next day.
            cal.add(Calendar.DATE, 1);
        }

        return cal;
    }

    /**
     * NOTIFICATION_0 and NOTIFICATION_1 share the single overview on/off state, so they are always
     * enabled or cancelled together.
     */
    public void setupOverviewNotifications(Context context) {
        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);
        MyNotificationChannel overviewChannel = MyNotificationChannel.OVERVIEW;
        boolean isEnabled = SharedPreferencesHelper.getNotificationsState(sharedPrefs, overviewChannel);
        scheduleNotification(isEnabled, overviewChannel, NotificationInfo.NOTIFICATION_0);
        scheduleNotification(isEnabled, overviewChannel, NotificationInfo.NOTIFICATION_1);
    }

    /**
     * uniqueId becomes the notification id, so a repeated id replaces the earlier notification;
     * intent runs when the notification is tapped.
     */
    public void showOverviewNotification(Context context, int uniqueId, PendingIntent intent) {
        // calorie goal
        double consumed = getTotalCalories();
        double userCalorieGoalToday = UserStatsDBHelper.getUserCalorieGoalToday();
        // Calories are truncated to whole numbers for display, so 1849.9 shows as 1849.
        String message = context.getString(R.string.overview_notification_message_part1, (int)consumed, (int)userCalorieGoalToday) + "\n";

        // water goal
        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);
        int waterGoal = SharedPreferencesHelper.getWaterGoal(sharedPrefs);
        int waterConsumed = WaterLogsDBHelper.getAmountInWorkingDate();
        int waterToReachGoal = waterGoal - waterConsumed;

        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(sharedPrefs);
        // Indexes the short unit labels by enum ordinal, so the array order must match
        // WaterPreference.
        String waterPreferenceString = context.getResources().getStringArray(R.array.water_options_short)[waterPreference.ordinal()];

        // The converted values replace the millilitre ones, and the remainder is recomputed from
        // the converted numbers so that it matches what is shown.
        if (waterPreference.equals(WaterPreference.FluidOunce)) {
            waterConsumed = Utils.convertMlToFloz(waterConsumed);
            waterGoal = Utils.convertMlToFloz(waterGoal);
            waterToReachGoal = waterGoal - waterConsumed;
        }
        // With goal 2000 and 900 consumed, this gives 45 and the low message with 1100 left. With
        // 1500 consumed it gives 75 and the progress message with 500 left. At 2000 or more it
        // shows the goal-reached message.
        int progressPercentage = (int)Math.round(waterConsumed / (double)waterGoal * 100);

        String fullMessage;
        if (progressPercentage < 50) {
            String waterMessage = context.getString(R.string.overview_notification_message_water_bad, waterToReachGoal, waterPreferenceString);
            fullMessage = message + waterMessage;
        }
        else if (progressPercentage >= 50 && progressPercentage < 100) {
            String waterMessage = context.getString(R.string.overview_notification_message_water_good, progressPercentage, waterToReachGoal, waterPreferenceString);
            fullMessage = message + waterMessage;
        }
        else {
            // progress was 100% or more
            String waterMessage = context.getString(R.string.overview_notification_message_water_excellent, waterGoal, waterPreferenceString);
            fullMessage = message + waterMessage;
        }

        MyNotificationChannel overviewChannel = MyNotificationChannel.OVERVIEW;
        String title = context.getString(R.string.overview_notification_title);

        // The calorie line alone is the short text, and the full text adds the water line.
        Notification notification = createNotification(overviewChannel.getChannelId(), title, message, fullMessage, intent);
        notificationManager.notify(uniqueId, notification);
        LogUtils.d(TAG, "Notification shown!\n" + fullMessage);
    }

    /**
     * Starts from an all-zero, serving-based food, adds each of today's meal foods scaled to its
     * logged amount, then reads the calories; with nothing logged it returns 0.
     */
    private double getTotalCalories() {
        ArrayList<MealFood> mealFoods = MealFoodsDBHelper.getAllMealFoodsToday();
        Food totalFood = new Food("", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, 0.0, MeasurementUnit.SERVING.name(), MacroValuesFor.SERVING, Food.INVALID_FOOD_ID,
                Food.DBType.USER_CREATED_FOODS_DB);
        for (MealFood mealFood : mealFoods)
            totalFood.addFood(FoodUtils.calculateMacrosByAmount(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(),
                    mealFood.getOriginalFood()));
        return totalFood.getCalories();
    }
}
