/*
 * Defines the two daily overview alarms, each with its own PendingIntent request code and hour of
 * day.
 */
package com.tellaRio.iShape.Notifications;

import java.io.Serializable;

public enum NotificationInfo implements Serializable {
    NOTIFICATION_0(0, 14), // logged + goal + water...
    NOTIFICATION_1(1, 20); // logged + goal + water...

    /**
     * hour uses a 24-hour clock, so 14 and 20 mean 14:00 and 20:00.
     */
    NotificationInfo(int requestCode, int hour) {
        this.requestCode = requestCode;
        this.hour = hour;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getHour() {
        return hour;
    }

    private final int requestCode;
    private final int hour;
}
