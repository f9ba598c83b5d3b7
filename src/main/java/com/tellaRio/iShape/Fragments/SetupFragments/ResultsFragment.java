/*
 * Turns the answers collected during setup, read from static SetupActivity fields, into a daily
 * calorie target, macronutrient grams and an estimated date for reaching the weight goal, and
 * shows them in text views. The target is the BMR from Utils.calculateBMR times an activity
 * factor. It is shifted down or up by a daily calorie amount derived from the weekly gain/lose
 * rate, depending on whether weight is above or below weightGoal. requestFragmentUpdate does the
 * display work and writes dailyCalorieGoal and goalDateUnformatted back to SetupActivity. It runs
 * from onCreateView and can be called again after the inputs change. shouldAdvance recomputes the
 * target without touching the views and checks it against a gender minimum.
 */
package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ResultsFragment extends Fragment {
    private static final String TAG = "ResultsFragment";
    public static final int MIN_MALE_CALORIE_GOAL = 1000, MIN_FEMALE_CALORIE_GOAL = 700, MIN_WATER_GOAL = 1000;
    public static final int  MAX_CALORIES_GOAL = 20000, MAX_WATER_GOAL = 6000;
    TextView calorieGoal, proteinTv, carbsTv, fatsTv, gainLoseMaintain, estimation;
    Context mContext;
    /**
     * Calories per kilogram of weight change. It is scaled by WeightFragment.LBS_TO_KG when
     * weight_preference is lbs.
     */
    public static int KG_TO_CALORIES = 7700;

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_results, container, false);
        calorieGoal = rootView.findViewById(R.id.caloriesGoal_frs);
        proteinTv = rootView.findViewById(R.id.proteinTv);
        carbsTv = rootView.findViewById(R.id.carbsTv);
        fatsTv = rootView.findViewById(R.id.fatsTv);
        gainLoseMaintain = rootView.findViewById(R.id.gainLoseMaintainTv);
        estimation = rootView.findViewById(R.id.estimationTv);

        requestFragmentUpdate();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    //endregion


    //Makes sure the calorie goal for the user is above the minimum for the gender.
    public boolean shouldAdvance(){
        double dailyGoal = getDailyGoal();
        LogUtils.d(TAG, "DailyGoal: " + dailyGoal);
        // Both comparisons are strict, so a goal equal to the minimum blocks advancing; only
        // Female and Male are tested, and any other gender value returns false.
        return ((SetupActivity.gender.equals(Gender.Female) && (dailyGoal > MIN_FEMALE_CALORIE_GOAL))
                || (SetupActivity.gender.equals(Gender.Male)) && dailyGoal > MIN_MALE_CALORIE_GOAL);
    }

    //Calculates the calorie goal for the user,
    //depending on which goal the user has and the gender.
    private double getDailyGoal() {
        //Calculate BMR based on gender
        double dailyCalories = Utils.calculateBMR(SetupActivity.gender,
                SetupActivity.age,
                SetupActivity.weight,
                SetupActivity.height,
                SetupActivity.weight_preference) *
                SetupActivity.convertActivityLevelToFactor(SetupActivity.activity_level);

        //Calculate Daily weight change required by the user
        double dailyWeightChange = KG_TO_CALORIES;
        if (SetupActivity.weight_preference.equals(WeightPreference.lbs)) {
            dailyWeightChange *= WeightFragment.LBS_TO_KG;
        }
        // Worked example in kg: 7700 × a rate of 0.5 gives 3850 per week, and dividing by 7 gives
        // 550 kcal per day.
        dailyWeightChange *= SetupActivity.gainLoseRate;
        dailyWeightChange /= 7;

        // Weight above the goal means losing, so the daily change is subtracted; below the goal
        // means gaining; equal weights return the maintenance figure unchanged.
        if(SetupActivity.weight > SetupActivity.weightGoal)
            return dailyCalories - dailyWeightChange;
        else if(SetupActivity.weight < SetupActivity.weightGoal)
            return dailyCalories + dailyWeightChange;

        return dailyCalories;
    }

    //Updates Fragment to display updated data based on preference inputed by user
    public void requestFragmentUpdate() {
        // Does nothing until onAttach has set mContext, so an earlier call leaves both the views
        // and SetupActivity untouched.
        if (mContext != null) {
            String gainLoseMaintainStr = mContext.getString(R.string.maintain);

            //Calculate BMR
            double dailyCalories = Utils.calculateBMR(SetupActivity.gender,
                    SetupActivity.age,
                    SetupActivity.weight,
                    SetupActivity.height,
                    SetupActivity.weight_preference) *
                    SetupActivity.convertActivityLevelToFactor(SetupActivity.activity_level);

            //Calculate Daily weight change required by the user
            double dailyWeightChange = KG_TO_CALORIES;
            if (SetupActivity.weight_preference.equals(WeightPreference.lbs)) {
                dailyWeightChange *= WeightFragment.LBS_TO_KG;
            }
            dailyWeightChange *= SetupActivity.gainLoseRate;
            dailyWeightChange /= 7;

            //Calculate the daily calorie goal based opon desired weight
            if(SetupActivity.weight > SetupActivity.weightGoal) {
                dailyCalories -= dailyWeightChange;
                gainLoseMaintainStr = mContext.getString(R.string.lose);
            }
            else if(SetupActivity.weight < SetupActivity.weightGoal) {
                dailyCalories += dailyWeightChange;
                gainLoseMaintainStr = mContext.getString(R.string.gain);
            }
            // Stored on SetupActivity as the adjusted target, not the raw BMR times activity
            // figure.
            SetupActivity.dailyCalorieGoal = dailyCalories;

            //Calculate Protein, Carbs and Fat required
            int protein = (int) (SetupActivity.PROTEIN_PERCENTAGE_FOR_GAIN_MAINTAIN * dailyCalories / 4);
            int carbs = (int) (SetupActivity.CARBS_PERCENTAGE_FOR_GAIN_MAINTAIN * dailyCalories / 4);
            int fats = (int) (SetupActivity.FATS_PERCENTAGE_FOR_GAIN_MAINTAIN * dailyCalories / 9);
            // Protein and carbs use 4 kcal per gram and fat uses 9; for a 2000 kcal target and a
            // share of 0.3, protein is 0.3 × 2000 / 4 = 150 g. The lose case replaces all three
            // with the _FOR_LOSE shares, chosen by comparing the label string set above.
            if(gainLoseMaintainStr.equals(mContext.getString(R.string.lose))){
                protein = (int) (SetupActivity.PROTEIN_PERCENTAGE_FOR_LOSE * dailyCalories / 4);
                carbs = (int) (SetupActivity.CARBS_PERCENTAGE_FOR_LOSE * dailyCalories / 4);
                fats = (int) (SetupActivity.FATS_PERCENTAGE_FOR_LOSE * dailyCalories / 9);
            }

            proteinTv.setText(String.valueOf(protein));
            carbsTv.setText(String.valueOf(carbs));
            fatsTv.setText(String.valueOf(fats));

            //Calculate the amount of calories it will take to reach the weight goal
            double numOfCaloriesNeeded = KG_TO_CALORIES;
            if(SetupActivity.weight_preference.equals(WeightPreference.lbs))
                numOfCaloriesNeeded *= WeightFragment.LBS_TO_KG;
            // weightDiff becomes the total calories to gain or lose: the absolute unit difference
            // times the calories per unit.
            double weightDiff = Math.abs(SetupActivity.weightGoal - SetupActivity.weight);
            weightDiff = numOfCaloriesNeeded * weightDiff;

            //Get the weight difference and the weight unit used (kg or lbs)
            String weightStr = FoodUtils.getTwoPointDecimalFormat().format(Math.abs(SetupActivity.weightGoal - SetupActivity.weight));
            // The unit label is picked by enum ordinal, so the order of R.array.weight_options
            // must match WeightPreference's declaration order.
            String unit = mContext.getResources().getStringArray(R.array.weight_options)[SetupActivity.weight_preference.ordinal()];

            //How many days until to reach calorie goal
            int numOfDays = (int) (weightDiff / dailyWeightChange);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, numOfDays);
            Date next = c.getTime();

            //Set string goal date
            DateFormat formatter = new SimpleDateFormat("d/M/yyyy");
            // Stored as day, month and year without zero padding, joined by dots instead of
            // slashes.
            SetupActivity.goalDateUnformatted = formatter.format(next).replace("/", ".");
            String day = Utils.formatToDatePickerButton(next,mContext);

            //Update relevant textViews with calculated data
            calorieGoal.setText(mContext.getString(R.string.tdeeDynamic, (int) dailyCalories, mContext.getString(R.string.kcal)));
            // In the maintain case the estimation line is hidden, though its text is still filled
            // in below.
            if(gainLoseMaintainStr.equals(mContext.getString(R.string.maintain))){
                gainLoseMaintain.setText(mContext.getString(R.string.estimatedToMaintain));
                estimation.setVisibility(View.GONE);
            }
            else{
                gainLoseMaintain.setText(mContext.getString(R.string.estimatedToGainLose, gainLoseMaintainStr));
                estimation.setVisibility(View.VISIBLE);
            }
            estimation.setText(mContext.getString(R.string.estimationTemplate, weightStr , unit, day));
        }
    }
}
