package com.tellaRio.iShape;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.AddFoodNumberPicker;
import com.tellaRio.iShape.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FoodJobsTest {

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        host.start(MainActivity.class);
        Activity main = Wizard.run(host, true, 30, "70", "60", 165);
        Activity select = fab(host, main);
        System.out.println("=== after fab 1: " + select.getClass().getSimpleName());
        if (select == main) select = fab(host, main);
        System.out.println("=== after fab 2: " + select.getClass().getSimpleName());
        Screen.png(select, "x-select");
        System.out.println(Screen.texts(select));
        System.out.println("createFoodSfa view: " + select.findViewById(R.id.createFoodSfa));
        ((EditText) select.findViewById(R.id.foodQuerySearch)).setText("appl");
        waitMain(500);
        RecyclerView rv = select.findViewById(R.id.rootRecycler);
        System.out.println("rv count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        System.out.println(Screen.texts(select));
        View row = row(rv, "Apple");
        row.performClick();
        Activity add = host.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("=== add: " + add.getClass().getSimpleName());
        Screen.png(add, "x-add");
        System.out.println(Screen.texts(add));
        AddFoodNumberPicker np = add.findViewById(R.id.smartNumberPicker);
        touch(np);
        EditText in = Utils.findInput(np);
        in.setText("150");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(add.findViewById(R.id.mealName));
        ((EditText) add.findViewById(R.id.mealName)).setText("Breakfast");
        Screen.png(add, "x-add150");
        System.out.println(Screen.texts(add));
        add.findViewById(R.id.addButton).performClick();
        Activity back = host.settle();
        waitMain(500);
        System.out.println("=== back: " + back.getClass().getSimpleName());
        Screen.png(back, "x-main");
        System.out.println(Screen.texts(back));
    }

    static Activity fab(Host host, Activity main) {
        main.findViewById(R.id.mainFab_am).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host.settle();
    }

    static void waitMain(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    static View row(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View c = parent.getChildAt(i);
            if (c instanceof TextView && text.contentEquals(((TextView) c).getText())) return c;
            if (c instanceof ViewGroup && find((ViewGroup) c, text)) return c;
        }
        throw new AssertionError("no row " + text);
    }

    static boolean find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof TextView && text.contentEquals(((TextView) c).getText())) return true;
            if (c instanceof ViewGroup && find((ViewGroup) c, text)) return true;
        }
        return false;
    }
}
