package com.tellaRio.iShape;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.tellaRio.iShape.Utils.Utils;

/** A user going from the first-run screen through the setup wizard, by clicks and typing. */
public class Wizard {

    /** English, Get Started, then the answers page by page, then Finish; gives the screen after. */
    public static Activity run(Host host, boolean female, int age, String weight, String goal, int heightCm) {
        Activity first = host.settle();
        click(first, R.id.englishButton_las);
        click(first, R.id.getStarted);
        Activity setup = host.settle();
        click(setup, female ? R.id.female_switcher : R.id.male_switcher);
        next(host, setup);
        click(setup, R.id.lightlyActiveButton);
        next(host, setup);
        type(Utils.findInput((NumberPicker) setup.findViewById(R.id.numberPicker_fsa)), String.valueOf(age));
        next(host, setup);
        type(setup.findViewById(R.id.et_fws), weight);
        type(setup.findViewById(R.id.etGoal_fws), goal);
        next(host, setup);
        type(Utils.findInput((NumberPicker) setup.findViewById(R.id.numberPicker_fsh)), String.valueOf(heightCm));
        next(host, setup);
        click(setup, R.id.point5Button);
        next(host, setup);
        next(host, setup);
        return host.settle();
    }

    public static void next(Host host, Activity setup) {
        click(setup, R.id.nextButton_setup);
        host.settle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }
}
