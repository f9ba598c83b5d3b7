package com.tellaRio.iShape;

import com.tellaRio.iShape.Database.UserDataDB;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a new process gives the app and Robolectric's reused class loader does not: App.onCreate
 * keeps the UserDataDB of an earlier test (with that test's database file), so each test makes the
 * app's database anew, as App does.
 */
public class Fresh {

    public static void database() throws Exception {
        Field instance = UserDataDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        UserDataDB earlier = (UserDataDB) instance.get(null);
        if (earlier != null) earlier.close();
        instance.set(null, null);
        UserDataDB.initializeInstance(RuntimeEnvironment.getApplication());
    }
}
