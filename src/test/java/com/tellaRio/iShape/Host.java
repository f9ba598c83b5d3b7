package com.tellaRio.iShape;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android's activity manager that Robolectric leaves to the test: starts what an
 * activity starts, passes results (also forwarded ones) back, and resumes what is uncovered.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    private final Map<Activity, Object[]> pending = new HashMap<>();

    public <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        stack.add(controller);
        settle();
        return controller.get();
    }

    /** A configuration change, such as a turn of the device: the top activity is made anew from its saved state. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        ShadowLooper.idleMainLooper();
        return top();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app until it rests, and gives the activity on top. */
    @SuppressWarnings("unchecked")
    public Activity settle() {
        while (true) {
            ShadowLooper.idleMainLooper();
            Activity top = top();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                Class<? extends Activity> cls;
                try {
                    cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (!top.isFinishing()) stack.get(stack.size() - 1).pause().stop();
                ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, next.intent);
                if (next.requestCode >= 0) {
                    resultTo.put(child.get(), new Object[]{top, next.requestCode});
                } else if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && resultTo.containsKey(top)) {
                    resultTo.put(child.get(), resultTo.remove(top));
                }
                stack.add(child);
                child.setup();
                continue;
            }
            ActivityController<? extends Activity> finished = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().isFinishing()) finished = c;
            }
            if (finished == null) return top;
            boolean wasTop = finished == stack.get(stack.size() - 1);
            if (wasTop) finished.pause();
            finished.stop().destroy();
            stack.remove(finished);
            Object[] target = resultTo.remove(finished.get());
            if (target != null) {
                // Kept until the target is on top again, as the activity manager keeps it.
                ShadowActivity shadow = shadowOf(finished.get());
                pending.put((Activity) target[0], new Object[]{target[1], shadow.getResultCode(), shadow.getResultIntent()});
            }
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                under.restart();
                Object[] result = pending.remove(under.get());
                if (result != null) {
                    // By the code it was started with: Robolectric's receiveResult looks the code up by
                    // intent, which a later start of the same intent (a restart) has overwritten.
                    shadowOf(under.get()).internalCallDispatchActivityResult(null, (Integer) result[0], (Integer) result[1], (Intent) result[2]);
                }
                under.resume();
            }
            if (stack.isEmpty()) return null;
        }
    }
}
