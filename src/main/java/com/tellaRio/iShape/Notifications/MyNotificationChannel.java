/*
 * Lists the app's notification channels, each with a display name and the shared-preferences key
 * that stores whether it is on or off.
 */
package com.tellaRio.iShape.Notifications;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;

import java.io.Serializable;

public enum MyNotificationChannel implements Serializable {
    OVERVIEW("Overview", SharedPreferencesHelper.OVERVIEW_NOTIFICATIONS_STATE);

    private final String publicName;
    private final String sharedPrefsKey;

    MyNotificationChannel(String publicName, String sharedPrefsKey) {
        this.publicName = publicName;
        this.sharedPrefsKey = sharedPrefsKey;
    }

    public String getChannelName() {
        return publicName;
    }

    public String getSharedPrefsKey() {
        return sharedPrefsKey;
    }

    /**
     * Built from the ordinal, so OVERVIEW yields "_id_0"; reordering the constants would change
     * the ids.
     */
    public String getChannelId() {
        return "_id_" + this.ordinal();
    }
}
