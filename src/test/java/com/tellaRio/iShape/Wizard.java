package com.tellaRio.iShape;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Utils.Utils;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A user going from the first-run screen through the setup wizard, by clicks and typing. */
public class Wizard {

    /** English, Get Started, then the answers page by page, then Finish; gives the screen after. */
    public static Activity run(Host host, boolean female, int age, String weight, String goal, int heightCm) {
        return finish(host, results(host, female, age, weight, goal, heightCm));
    }

    /** The same in lbs and feet/inches. */
    public static Activity runImperial(Host host, boolean female, int age, String weightLbs, String goalLbs, int feet, int inches) {
        return finish(host, resultsImperial(host, female, age, weightLbs, goalLbs, feet, inches));
    }

    /** Up to the results page (the setup screen, which is given); the rate is 0.5 kg a week. */
    public static Activity results(Host host, boolean female, int age, String weight, String goal, int heightCm) {
        Activity setup = start(host, female, age);
        type(setup.findViewById(R.id.et_fws), weight);
        type(setup.findViewById(R.id.etGoal_fws), goal);
        next(host, setup);
        enter(setup.findViewById(R.id.numberPicker_fsh), String.valueOf(heightCm));
        return rate(host, setup);
    }

    /** Up to the results page with lbs (picked in the unit spinner) and feet/inches (ft / in tapped,
     * the wheel turned); the rate is 1 lb a week. */
    public static Activity resultsImperial(Host host, boolean female, int age, String weightLbs, String goalLbs, int feet, int inches) {
        Activity setup = start(host, female, age);
        ((Spinner) setup.findViewById(R.id.weightSpinner_pf)).setSelection(WeightPreference.lbs.ordinal());
        host.settle();
        type(setup.findViewById(R.id.et_fws), weightLbs);
        type(setup.findViewById(R.id.etGoal_fws), goalLbs);
        next(host, setup);
        click(setup, R.id.feetTv);
        turn(setup.findViewById(R.id.numberPicker_fsh), setup.getString(R.string.footInchFormat, feet, inches));
        return rate(host, setup);
    }

    /** From the first-run screen to the weight page: gender (the page moves on by itself), activity, age. */
    private static Activity start(Host host, boolean female, int age) {
        click(host.settle(), R.id.englishButton_las);
        Activity first = host.settle();
        click(first, R.id.getStarted);
        Activity setup = host.settle();
        click(setup, female ? R.id.female_switcher : R.id.male_switcher);
        pause(host);
        click(setup, R.id.lightlyActiveButton);
        next(host, setup);
        enter(setup.findViewById(R.id.numberPicker_fsa), String.valueOf(age));
        next(host, setup);
        return setup;
    }

    /** After the height page: the second rate button, then the results page. */
    private static Activity rate(Host host, Activity setup) {
        next(host, setup);
        click(setup, R.id.point5Button);
        next(host, setup);
        return setup;
    }

    /** Finish on the results page; gives the screen after. */
    public static Activity finish(Host host, Activity setup) {
        next(host, setup);
        return host.settle();
    }

    public static void next(Host host, Activity setup) {
        click(setup, R.id.nextButton_setup);
        host.settle();
    }

    /** Lets a second go by, as a user waits for delayed page moves and animations. */
    public static Activity pause(Host host) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host.settle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Taps the picker's number, types a value and presses Done on the keyboard. */
    public static void enter(View picker, String text) {
        EditText input = Utils.findInput((NumberPicker) picker);
        input.requestFocus();
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Drags the picker's wheel a row at a time, as a finger does, until it shows the label. */
    public static void turn(View view, String label) {
        NumberPicker picker = (NumberPicker) view;
        int target = Arrays.asList(picker.getDisplayedValues()).indexOf(label);
        if (target < 0) throw new IllegalArgumentException("no row " + label);
        int row = picker.getHeight() / 3;
        for (int i = 0; i < 300 && picker.getValue() != target; i++) {
            picker.scrollBy(0, picker.getValue() < target ? -row : row);
        }
    }
}
