/*
 * Runs a multi-page setup wizard: gender, activity level, age, weight, height, an optional
 * gain/lose page and a results page. Taps on the tab indicators are blocked, so pages change only
 * through the next and back buttons, the back key and the fragment callbacks, which briefly lock
 * the controls and then call nextButtonAction. The public static fields hold the user's answers.
 * finishAction reads them to save preferences, derive macro goals and maintenance calories, create
 * the first database record, log an analytics event and return RESULT_OK.
 */
package com.tellaRio.iShape.Activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellaRio.iShape.Adapters.SetupPagerAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Enums.ActivityLevel;
import com.tellaRio.iShape.Enums.GainLoseStatus;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.ActivityLevelFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.AgeFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.GainLoseFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.GenderFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.HeightFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.ResultsFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.WeightFragment;
import com.tellaRio.iShape.Interfaces.OnSetupPageSwitch;
import com.tellaRio.iShape.Managers.ReviewHelper;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Other.NonSwipeViewPager;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.DialogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.math.BigDecimal;

public class SetupActivity extends LanguageSupportActivity implements OnSetupPageSwitch {

    NonSwipeViewPager viewPager;
    Button nextButton;
    ImageButton backButton;

    SetupPagerAdapter setupPagerAdapter;

    /**
     * Index into setupPagerAdapter, kept separately from the pager's own current item; every
     * setCurrentItem call goes through this value, so the two must stay in step.
     */
    private int currentPageIndex = 0;

    /**
     * Static, so these values outlive the activity instance; finishAction calls methods on
     * weight_preference, gender and activity_level, so they must be non-null before the last page
     * is finished.
     */
    public static double weightGoal;
    public static WeightPreference weight_preference;
    public static HeightPreference height_preference;
    public static ActivityLevel activity_level;
    public static double gainLoseRate;
    public static int height;
    public static double weight;
    public static double dailyCalorieGoal;
    public static Gender gender;
    public static int age;
    public static String goalDateUnformatted;

    /**
     * Fallback multiplier for an unmatched activity level; it equals the Sedentary factor.
     */
    public static final double DEFAULT_ACTIVITY_LEVEL = 1.2;

    /**
     * Share of daily calories per macro; each set of three sums to 1.0 (lose 0.3 + 0.4 + 0.3,
     * gain/maintain 0.25 + 0.5 + 0.25).
     */
    public static final float PROTEIN_PERCENTAGE_FOR_LOSE = 0.3f;
    public static final float PROTEIN_PERCENTAGE_FOR_GAIN_MAINTAIN = 0.25f;
    public static final float CARBS_PERCENTAGE_FOR_LOSE = 0.4f;
    public static final float CARBS_PERCENTAGE_FOR_GAIN_MAINTAIN = 0.5f;
    public static final float FATS_PERCENTAGE_FOR_LOSE = 0.3f;
    public static final float FATS_PERCENTAGE_FOR_GAIN_MAINTAIN = 0.25f;

    public static final String EATING_DAY_EXTRA = "EatingDayExtra";

    public static int SETUP_FINISHED = 101;

    GainLoseFragment gainLoseFragment;
    ResultsFragment resultsFragment;

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the on-screen back button, so on the first page it
        // returns to FirstOpenActivity instead of just closing.
        backButtonAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);


        viewPager = findViewById(R.id.viewPager_setup);
        setupViewAdapter(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabIndicator_setup);
        tabLayout.setupWithViewPager(viewPager);

        //Disables touch for the indicators
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        // Assumes the TabLayout's first child is the LinearLayout strip holding one view per tab;
        // returning true consumes each touch, so tapping a dot cannot jump pages and leave
        // currentPageIndex out of step.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        nextButton = findViewById(R.id.nextButton_setup);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonAction();
            }
        });

        backButton = findViewById(R.id.backButton_setup);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonAction();
            }
        });
    }

    @Override
    public void genederPageAdvance(View female_switcher, View male_switcher) {
        // Locks navigation and both gender views until the delayed advance runs, so repeated taps
        // during the bounce cannot advance twice; the extra 50 ms lets the bounce finish first.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        female_switcher.setEnabled(false);
        male_switcher.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The controls are re-enabled after nextButtonAction even when it refuses to
                // advance.
                nextButtonAction();
                backButton.setEnabled(true);
                nextButton.setEnabled(true);
                female_switcher.setEnabled(true);
                male_switcher.setEnabled(true);
            }
        }, GenderFragment.GENDER_BUTTON_BOUNCE_DURATION + 50);
    }

    @Override
    public void activityLevelPageAdvance(View sedentaryButton, View lightButton, View moderateButton, View veryButton) {
        // Same lock-then-advance pattern as the gender page, with a fixed 175 ms delay.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        sedentaryButton.setEnabled(false);
        lightButton.setEnabled(false);
        moderateButton.setEnabled(false);
        veryButton.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButtonAction();
                backButton.setEnabled(true);
                nextButton.setEnabled(true);
                sedentaryButton.setEnabled(true);
                lightButton.setEnabled(true);
                moderateButton.setEnabled(true);
                veryButton.setEnabled(true);
            }
        }, 175);

    }

    @Override
    public void gainLosePageAdvance(View scrollViewContainer) {
        // Same pattern; the whole scroll container is disabled rather than individual options.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        scrollViewContainer.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButtonAction();
                backButton.setEnabled(true);
                nextButton.setEnabled(true);
                scrollViewContainer.setEnabled(true);
            }
        }, 175);
    }

    /**
     * Multiplier applied to BMR to get maintenance calories; for example, Moderate gives 1.55, so
     * a BMR of 1600 becomes 2480.
     */
    public static double convertActivityLevelToFactor(ActivityLevel activityLevel) {
        switch (activityLevel) {
            case Sedentary:
                return 1.2;

            case Light:
                return 1.375;

            case Moderate:
                return 1.55;

            case Very:
                return 1.725;

            default:
                return DEFAULT_ACTIVITY_LEVEL;
        }
    }

    private void backButtonAction() {
        // On the first page, leaves the wizard for FirstOpenActivity with no transition animation.
        if (currentPageIndex == 0) {
            startActivity(new Intent(this, FirstOpenActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }

        // Kept as a separate check so that index 0 never goes negative.
        if (currentPageIndex != 0)
            viewPager.setCurrentItem(--currentPageIndex);

        // Restores the "Next" label once the user steps back from the results page.
        if (!isLastPage()) {
            nextButton.setText(R.string.next);
        }
    }

    private void nextButtonAction() {
        // On the last page the index equals count - 1, so after finishAction the block below is
        // skipped.
        if (isLastPage())
            finishAction();

        if (currentPageIndex < setupPagerAdapter.getCount() - 1) {


            //If the current page item is a WeightFragment item, check if it cannot advance
            if (setupPagerAdapter.getItem(currentPageIndex) instanceof WeightFragment && (!((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).canAdvance() || !((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).meetsMinWeight())) {

                // The minimum-weight check comes first, so a too-low value shows enterValidValue
                // rather than the generic alert.
                if (!((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).meetsMinWeight())
                    Toast.makeText(this, R.string.enterValidValue, Toast.LENGTH_SHORT).show();

                else if (!((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).canAdvance())
                    Toast.makeText(this, R.string.nffCantSaveAlert, Toast.LENGTH_SHORT).show();
                return;
            }

            // If the current page item is a WeightFragment item, add or remove the gain/lose page depending on the goal
            if (setupPagerAdapter.getItem(currentPageIndex) instanceof WeightFragment) {
                if (((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).isMaintenance()) {

                    // Index 5 is the slot right after HeightFragment (see setupViewAdapter). The
                    // type check stops a repeated maintenance choice from removing the results
                    // page once the gain/lose page is gone.
                    if (setupPagerAdapter.getItem(5) instanceof GainLoseFragment) {
                        setupPagerAdapter.removeFragment(5);
                        // Null marks the page as removed, so a later non-maintenance goal creates
                        // and re-inserts a fresh instance.
                        gainLoseFragment = null;
                    }

                } else {
                    // If the page already exists, it is refreshed with whether the weight
                    // preference changed instead of being recreated.
                    if (gainLoseFragment == null) {
                        gainLoseFragment = new GainLoseFragment();
                        setupPagerAdapter.addFragment(5, gainLoseFragment);
                    } else
                        gainLoseFragment.requestFragmentUpdate(((WeightFragment) setupPagerAdapter.getItem(currentPageIndex)).hasChangedPreference);
                }
            }

            // If the current page item is a GainLose item, check if the fragment's views have valid values
            if (setupPagerAdapter.getItem(currentPageIndex) instanceof GainLoseFragment && !((GainLoseFragment) setupPagerAdapter.getItem(currentPageIndex)).canAdvance()) {
                Toast.makeText(this, R.string.nffCantSaveAlert, Toast.LENGTH_SHORT).show();
                return;
            }


            // If the next page item is a results item, check if the user can advance
            if (setupPagerAdapter.getItem(currentPageIndex + 1) instanceof ResultsFragment && !((ResultsFragment) setupPagerAdapter.getItem(currentPageIndex + 1)).shouldAdvance()) {
                DialogUtils.createRateCantAdvanceDialog(getSupportFragmentManager(), this);
                return;
            }


            //If passed the checks

            viewPager.setCurrentItem(++currentPageIndex);

            // The results page is always last, because the gain/lose page is inserted ahead of it.
            // On arrival the button becomes "Finish" and the results are recalculated.
            if (isLastPage()) {
                nextButton.setText(R.string.finish);
                resultsFragment.requestFragmentUpdate();
            }
        }
    }

    private boolean isLastPage() {
        // The count shrinks when the gain/lose page is removed: with it there are 7 pages (last
        // index 6), without it 6 (last index 5).
        return currentPageIndex == setupPagerAdapter.getCount() - 1;
    }

    private void finishAction() {

        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(this);
        // All setup values go through one editor and are written together by the single apply()
        // below.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(SharedPreferencesHelper.IS_FIRST_APP_LAUNCH_KEY, false);

        // Any gender other than Male gets the female default water goal.
        int defaultWaterGoal = (gender == Gender.Male) ? WaterFragment.DEFAULT_MALE_GOAL : WaterFragment.DEFAULT_FEMALE_GOAL;

        SharedPreferencesHelper.setActivityLevel(editor, activity_level);
        editor.putFloat(SharedPreferencesHelper.GAIN_LOSE_RATE_KEY, (float) gainLoseRate);
        SharedPreferencesHelper.setWeightPreference(editor, weight_preference);
        SharedPreferencesHelper.setHeightPreference(editor, height_preference);
        SharedPreferencesHelper.setWaterGoal(editor, defaultWaterGoal);
        // A kg preference pairs with grams; any other weight preference pairs with ounces.
        SharedPreferencesHelper.setMeasurementUnitPreference(editor, (weight_preference.equals(WeightPreference.kg)) ? MeasurementUnit.GRAMS : MeasurementUnit.OZ);
        SharedPreferencesHelper.setHeight(editor, height);
        editor.putString(SharedPreferencesHelper.GENDER_KEY, gender.name());
        SharedPreferencesHelper.setAge(editor, age);
        SharedPreferencesHelper.setGoalDate(editor, goalDateUnformatted);
        SharedPreferencesHelper.setGoalWeight(editor, (float) weightGoal);
        SharedPreferencesHelper.setAutoCalculateValue(editor, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL, true);
        SharedPreferencesHelper.setAutoCalculateValue(editor, SharedPreferencesHelper.AUTO_CALCULATE_MACROS, true);
        SharedPreferencesHelper.setAutoCalculateValue(editor, SharedPreferencesHelper.AUTO_CALCULATE_WATER_GOAL, true);

        // Converts calories to grams at 4 kcal/g for protein and carbs and 9 kcal/g for fat,
        // truncating with the int cast. For 2000 kcal on gain/maintain: protein 125 g, carbs 250
        // g, fats 55 g (55.5 truncated).
        int proteinGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.PROTEIN_PERCENTAGE_FOR_GAIN_MAINTAIN) / 4);
        int carbsGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.CARBS_PERCENTAGE_FOR_GAIN_MAINTAIN) / 4);
        int fatsGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.FATS_PERCENTAGE_FOR_GAIN_MAINTAIN) / 9);

        // Only a lose goal replaces the split; for 2000 kcal it gives protein 150 g, fats 66 g,
        // carbs 200 g. Gain and maintain keep the defaults computed above.
        if (weight > weightGoal) {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.LOSE);

            proteinGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.PROTEIN_PERCENTAGE_FOR_LOSE) / 4);
            fatsGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.FATS_PERCENTAGE_FOR_LOSE) / 9);
            carbsGoal = (int) ((SetupActivity.dailyCalorieGoal * SetupActivity.CARBS_PERCENTAGE_FOR_LOSE) / 4);

        } else if (weight < weightGoal) {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.GAIN);
        } else {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.MAINTAIN);
        }

        editor.apply();

        ReviewHelper.setFirstOpenTimeMilli(sharedPreferences);

        // Maintenance calories are BMR times the activity factor; the weight is passed in the
        // user's own unit together with weight_preference.
        double calculatedMaintenance = Utils.calculateBMR(gender, age, SetupActivity.weight, height, weight_preference) * SetupActivity.convertActivityLevelToFactor(activity_level);

        // The daily calorie goal is truncated to an int when stored.
        UserStatsDBHelper.createFirstUserPreferences(this, SetupActivity.weight, (int) SetupActivity.dailyCalorieGoal, proteinGoal, carbsGoal, fatsGoal, calculatedMaintenance);

        // Analytics always receive kilograms: lbs are converted, then rounded half-up to 2
        // decimals (70.456 becomes 70.46).
        double weightKg = weight;
        if (weight_preference.equals(WeightPreference.lbs)) {
            weightKg = weightKg * WeightFragment.LBS_TO_KG;
        }
        BigDecimal bd = BigDecimal.valueOf(weightKg);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        weightKg = bd.doubleValue();

        Bundle bundle = new Bundle();
        bundle.putString(App.ACTIVITY_LEVEL, activity_level.name().toLowerCase());
        // Reads the goal status back from preferences; apply() updates the in-memory values at
        // once, so this sees the status set above.
        bundle.putString(App.USER_GOAL, SharedPreferencesHelper.getGainLoseStatus(sharedPreferences).name().toLowerCase());
        bundle.putString(App.GENDER, gender.name().toLowerCase());
        bundle.putInt(App.AGE, age);
        bundle.putDouble(App.WEIGHT, weightKg);
        bundle.putInt(App.HEIGHT, height);
        App.logEvent(App.SETUP_COMPLETE, bundle);

        // Returns RESULT_OK with the launching intent to the caller.
        setResult(RESULT_OK, getIntent());

        finish();
    }

    /**
     * The order of addition fixes the page indices: 0 gender, 1 activity, 2 age, 3 weight, 4
     * height, 5 gain/lose, 6 results. nextButtonAction's hard-coded index 5 depends on this order.
     */
    private void setupViewAdapter(final ViewPager viewPager){
        setupPagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());


        //Adding the first fragments
        setupPagerAdapter.addFragment(new GenderFragment());
        setupPagerAdapter.addFragment(new ActivityLevelFragment());
        setupPagerAdapter.addFragment(new AgeFragment());
        setupPagerAdapter.addFragment(new WeightFragment());
        setupPagerAdapter.addFragment(new HeightFragment());

        //Adding Gain, Lose, Maintain Fragment
        {
            gainLoseFragment = new GainLoseFragment();
            setupPagerAdapter.addFragment(gainLoseFragment);
        }

        //Adding results Fragment
        resultsFragment = new ResultsFragment();
        setupPagerAdapter.addFragment(resultsFragment);

        viewPager.setAdapter(setupPagerAdapter);
        // A limit equal to the page count keeps every page instantiated instead of destroying
        // distant ones, so each fragment keeps its entered values while the user moves back and
        // forth.
        viewPager.setOffscreenPageLimit(setupPagerAdapter.getCount());
    }



}
