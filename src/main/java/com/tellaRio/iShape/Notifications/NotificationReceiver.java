/*
 * Handles a scheduled alarm broadcast: it rebuilds the channel and info sent by
 * NotificationHelper.scheduleNotification and shows the overview notification when the channel
 * matches. It then re-arms the same alarm for the next day if that channel is still enabled.
 * Tapping the notification opens MainActivity.
 */
package com.tellaRio.iShape.Notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.io.IOException;
import java.util.Date;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    public static final String NOTIFICATION_CHANNEL_EXTRA = "NOTIFICATION_CHANNEL_EXTRA";
    public static final String NOTIFICATION_INFO_EXTRA = "NOTIFICATION_INFO_EXTRA";

    public static final String MESSAGE_EXTRA = "MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtils.d(TAG, "Alarm received!");
            // if reading the extras fails, no notification is sent instead of crashing

            // retrieve the data from the broadcast
            MyNotificationChannel channel = (MyNotificationChannel) Utils.fromByteArray(intent.getByteArrayExtra(NOTIFICATION_CHANNEL_EXTRA));
            NotificationInfo info = (NotificationInfo) Utils.fromByteArray(intent.getByteArrayExtra(NOTIFICATION_INFO_EXTRA));
            // Missing values fall back to an empty name, which matches no channel so nothing is
            // shown, and to request code -1.
            String channelName = channel != null ? channel.getChannelName() : "";
            int requestCode = info != null ? info.getRequestCode() : -1;

            // creating notification helper object
            NotificationHelper helper = new NotificationHelper(context);

            // creating the notification's pendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                    new Intent(context, MainActivity.class), 0);
            // Seconds since the epoch, reduced so the value fits an int; alarms in the same second
            // get the same id, and the later notification replaces the earlier one.
            int uniqueId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            LogUtils.d(TAG, "Notification received! uniqueId: " + uniqueId + ", channelName: " + channelName + ", requestCode: " + requestCode);
            // calling the helper function based on the channel
            if (channelName != null) {
                // Only the overview channel is handled; any other name is logged above and then
                // ignored.
                if (channelName.equals(MyNotificationChannel.OVERVIEW.getChannelName())) {
                    helper.showOverviewNotification(context, uniqueId, pendingIntent);
                    // if notification had been displayed, set another one for the next day
                    if (channel != null && info != null) {
                        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);
                        boolean isEnabled = SharedPreferencesHelper.getNotificationsState(sharedPrefs, channel);
                        helper.scheduleNotification(isEnabled, channel, info);
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Notification received but try block failed, not executing");
            Toast.makeText(context, "Notification received but try block failed, not executing", Toast.LENGTH_LONG).show();
        }
    }
}
