package com.tellaRio.iShape;

import android.app.Activity;

import com.tellaRio.iShape.Activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches MainActivity as a fresh install, then as a returning user, and prints what
 * each screen shows. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.start(MainActivity.class);
        show(host.top(), "fresh-install");
        // A woman of 30, 165 cm, 70 kg aiming at 60 kg goes through the setup wizard.
        Activity setupDone = Wizard.run(host, true, 30, "70", "60", 165);
        show(setupDone, "after-setup");
        host.top().finish();
        host.settle();
        show(new Host().start(MainActivity.class), "returning-user");
    }

    static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") -> " + Screen.png(activity, name));
        System.out.println(Screen.texts(activity));
    }
}
