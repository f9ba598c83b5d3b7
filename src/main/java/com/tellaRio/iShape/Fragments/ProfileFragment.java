/*
 * Shows and edits the user's profile: body stats, activity level, weekly goal, goal weight,
 * calorie, water and macro goals, display units and overview notifications, each as a tappable
 * row. Rows are filled from SharedPreferences through SharedPreferencesHelper and from today's
 * stats through UserStatsDBHelper. Most row taps open a dialog whose callback stores the new value
 * and then calls calculateGoals, which recomputes TDEE, calorie goal, macros, water goal and goal
 * date and redraws every row through readProfileToEditTexts. mContext is set in onAttach and must
 * exist before onCreateView runs init, since every read of preferences and resources goes through
 * it.
 */
package com.tellaRio.iShape.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SelectLanguageActivity;
import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Activitys.ViewTermsActivity;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.CustomViews.SpecialRowButton;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Dialogs.AutoCalculateMaterialDialog;
import com.tellaRio.iShape.Dialogs.GeneralProfileDialog;
import com.tellaRio.iShape.Dialogs.ProfileNumberInputDialog;
import com.tellaRio.iShape.Dialogs.SelectHeightDialog;
import com.tellaRio.iShape.Dialogs.SelectWeeklyGoalDialog;
import com.tellaRio.iShape.Dialogs.SimpleMaterialDialog;
import com.tellaRio.iShape.Enums.ActivityLevel;
import com.tellaRio.iShape.Enums.GainLoseStatus;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Fragments.SetupFragments.AgeFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.ResultsFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.WeightFragment;
import com.tellaRio.iShape.Interfaces.IFragmentNeedsUpdate;
import com.tellaRio.iShape.Interfaces.OnDialogItemClickListener;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Notifications.MyNotificationChannel;
import com.tellaRio.iShape.Notifications.NotificationHelper;
import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Its IFragmentNeedsUpdate callbacks, onDateChanged and onFragmentSwitch, both reread the whole
 * profile into the rows; onBannerAdFirstLoadFinished takes no action here.
 */
public class ProfileFragment extends Fragment implements IFragmentNeedsUpdate {

    /**
     * Prefix for the creation-time log line written at the end of onCreateView.
     */
    private static final String TAG = "ProfileFragment";
    /**
     * Registered in onCreateView and launched only by the language row; an OK result from that
     * activity restarts MainActivity so the new language is applied.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Host context captured in onAttach; it is checked with instanceof before any cast to
     * MainActivity, and the terms rows cast it to Activity.
     */
    private Context mContext;
    SpecialRowButton calorieGoal;
    SpecialRowButton waterGoal;
    SpecialRowButton weightGoalLayout;
    SpecialRowButton rateUsButton;
    SpecialRowButton feedbackButton;
    SpecialRowButton languageChangeButton;
    SpecialRowButton age;
    SpecialRowButton height;
    SpecialRowButton weight;
    SpecialRowButton gendersLayout;
    /**
     * Written both by tryCalculateTDEE, with a freshly computed value, and by
     * readProfileToEditTexts, with the value stored for today.
     */
    TextView tdeeTv;
    SpecialRowButton activityLevel;
    SpecialRowButton weeklyGoalLayout;
    /**
     * Shows the stored goal date, or an unavailable text when the calorie goal is set by hand.
     */
    TextView goalDateValue;
    SpecialRowButton protein;
    SpecialRowButton carbs;
    SpecialRowButton fats;
    SpecialRowButton weightUnit;
    SpecialRowButton heightUnit;
    SpecialRowButton waterUnit;
    SpecialRowButton foodUnit;
    /**
     * Tapping this row flips the switch below; the switch's listener is what stores and applies
     * the state.
     */
    RelativeLayout overviewNotificationsLayout;
    SwitchMaterial overviewNotificationsSwitch;
    SpecialRowButton termsAndConditions;
    SpecialRowButton privacyPolicy;


    /**
     * Root of the inflated layout; every row field is looked up from it.
     */
    private View view;

    @Override
    public void onBannerAdFirstLoadFinished(int height) {
    }


    /**
     * Inflates the layout, registers the result launcher, binds each row field, then runs init,
     * which needs those fields to be bound first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Start time in nanoseconds for the creation log written just before returning.
        long tic = System.nanoTime();
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The restart needs both an OK result and a MainActivity host; any other
                        // result or host leaves the screen unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK && mContext instanceof MainActivity) {
                            ((MainActivity) mContext).restartActivity();
                        }
                    }
                });
        // Init buttons
        rateUsButton = view.findViewById(R.id.star_btn);
        feedbackButton = view.findViewById(R.id.feedback_btn);
        languageChangeButton = view.findViewById(R.id.languagesButton);
        gendersLayout = view.findViewById(R.id.gendersLayout);
        age = view.findViewById(R.id.ageLayout);
        weight = view.findViewById(R.id.weightLayout);
        height = view.findViewById(R.id.heightLayout);
        calorieGoal = view.findViewById(R.id.caloriesGoalLayout);
        waterGoal = view.findViewById(R.id.waterGoal);
        tdeeTv = view.findViewById(R.id.tdeeValue);
        activityLevel = view.findViewById(R.id.activityLevel_pf);
        weeklyGoalLayout = view.findViewById(R.id.weeklyGoalLayout);
        protein = view.findViewById(R.id.proteinLayout_pf);
        carbs = view.findViewById(R.id.carbsLayout_pf);
        fats = view.findViewById(R.id.fatsLayout_pf);
        weightUnit = view.findViewById(R.id.weightUnits_pf);
        heightUnit = view.findViewById(R.id.heightUnits_pf);
        waterUnit = view.findViewById(R.id.waterUnits_pf);
        foodUnit = view.findViewById(R.id.foodUnits_pf);
        overviewNotificationsLayout = view.findViewById(R.id.overview_notifications);
        overviewNotificationsSwitch = view.findViewById(R.id.switch_overview_notifications);
        weightGoalLayout = view.findViewById(R.id.weightGoalLayout);
        termsAndConditions = view.findViewById(R.id.termsAndConditions_pf);
        privacyPolicy = view.findViewById(R.id.privacyPolicy_pf);
        goalDateValue = view.findViewById(R.id.goalDateValue);

        // Must run after every findViewById above, because the setup methods it calls write into
        // those fields and attach listeners to them.
        init();
        // The calculate button opens a dialog of auto-calculate options built from the
        // calculateDialogOptions array; once the dialog finishes, the goals are recomputed with
        // whatever auto-calculate flags it left set.
        view.findViewById(R.id.calculateMyGoals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AutoCalculateMaterialDialog(R.array.calculateDialogOptions, new AutoCalculateMaterialDialog.OnDialogFinish() {
                    @Override
                    public void onFinish() {
                        calculateGoals();
                    }
                }).show(getFragmentManager(), "");
            }
        });
        long toc = System.nanoTime();
        // Dividing the nanosecond difference by 1,000,000 gives whole milliseconds; for example
        // 12,700,000 ns logs as 12.
        LogUtils.d("TIME_TAG", TAG + " OnCreateView: " + ((toc - tic) / 1000000));
        return view;
    }

    /**
     * Runs before onCreateView, so mContext is ready by the time init reads preferences and
     * resources.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        // Asks the host to rebuild its options menu for this screen; the null check skips it while
        // the fragment has no activity.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * Recomputes every goal from the stored profile. TDEE is always stored; the calorie goal,
     * macros and water goal are overwritten only when their auto-calculate flag is on, and
     * otherwise the hand-set values stay. The goal date is always recomputed and stored, and the
     * rows are refreshed at the end.
     */
    private void calculateGoals() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        boolean autoCalculateCalorieGoal = SharedPreferencesHelper.getAutoCalculateValue(sharedPreferences, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL);
        boolean autoCalculateMacros = SharedPreferencesHelper.getAutoCalculateValue(sharedPreferences, SharedPreferencesHelper.AUTO_CALCULATE_MACROS);
        boolean autoCalculateWater = SharedPreferencesHelper.getAutoCalculateValue(sharedPreferences, SharedPreferencesHelper.AUTO_CALCULATE_WATER_GOAL);
        // Today's weight, in whichever unit the weight preference names; goal weight and the
        // weekly rate are kept in the same unit.
        double currUserWeight = UserStatsDBHelper.getUserWeightToday();
        double goalWeight = SharedPreferencesHelper.getGoalWeight(sharedPreferences);
        double gainLoseRate = SharedPreferencesHelper.getGainLoseRate(sharedPreferences);
        // The activity level becomes a multiplier on BMR, so TDEE is BMR times that factor.
        double multiplier = SetupActivity.convertActivityLevelToFactor(SharedPreferencesHelper.getActivityLevel(sharedPreferences));
        int userAge = SharedPreferencesHelper.getAge(sharedPreferences);
        int userHeight = SharedPreferencesHelper.getHeight(sharedPreferences);
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);
        Gender gender = SharedPreferencesHelper.getGender(sharedPreferences);

        // BMR takes the weight preference so it can interpret the weight in the user's unit.
        double tdee = Utils.calculateBMR(gender, userAge, currUserWeight, userHeight, weightPreference) * multiplier;

        // Calories per unit of body weight
        double caloriesPerWeightUnit;
        // In weightUnitRowAction, moving from lbs to kg multiplies by LBS_TO_KG. Multiplying here
        // therefore rescales the per-kg calorie figure to a per-lb one, so the rate and the
        // weights stay in the user's unit.
        if (weightPreference.equals(WeightPreference.lbs))
            caloriesPerWeightUnit = ResultsFragment.KG_TO_CALORIES * WeightFragment.LBS_TO_KG;
        else
            caloriesPerWeightUnit = ResultsFragment.KG_TO_CALORIES;

        // Daily calorie change from the weekly rate: weekly rate times calories per unit, over
        // seven days. For a rate of 0.5 per week the daily figure is caloriesPerWeightUnit divided
        // by 14.
        double calorieDeficitSurplus = gainLoseRate * caloriesPerWeightUnit / 7.0;

        double caloriesGoal;
        // With auto-calculation on, the daily surplus is added to TDEE unless today's weight
        // equals the goal weight exactly; when losing, the block below replaces this with TDEE
        // minus the same amount. With auto-calculation off, today's stored goal is used unchanged
        // and only the macros follow from it.
        if (autoCalculateCalorieGoal)
            caloriesGoal = tdee + ((currUserWeight == goalWeight) ? 0 : calorieDeficitSurplus);
        else
            caloriesGoal = UserStatsDBHelper.getUserCalorieGoalToday();

        // Gain and maintain ratios are the default; they are swapped for the lose ratios only when
        // the current weight is above the goal.
        float proteinCaloriesRatio = SetupActivity.PROTEIN_PERCENTAGE_FOR_GAIN_MAINTAIN;
        float carbsCaloriesRatio = SetupActivity.CARBS_PERCENTAGE_FOR_GAIN_MAINTAIN;
        float fatsCaloriesRatio = SetupActivity.FATS_PERCENTAGE_FOR_GAIN_MAINTAIN;

        // Protein and carbs are converted at 4 calories per gram, fats at 9, and the int cast
        // drops the fraction. For example a 2000 calorie goal with a 0.3 protein ratio gives 600
        // calories, which is 150 g.
        int protein = (int) ((caloriesGoal * proteinCaloriesRatio) / 4);
        int carbs = (int) ((caloriesGoal * carbsCaloriesRatio) / 4);
        int fats = (int) ((caloriesGoal * fatsCaloriesRatio) / 9);

        // A weight above the goal means losing: the calorie goal becomes TDEE minus the daily
        // deficit when auto-calculated, and the macros are redone with the lose ratios on that
        // goal.
        if (currUserWeight > goalWeight) {
            caloriesGoal = (autoCalculateCalorieGoal) ? tdee - calorieDeficitSurplus : caloriesGoal;
            proteinCaloriesRatio = SetupActivity.PROTEIN_PERCENTAGE_FOR_LOSE;
            carbsCaloriesRatio = SetupActivity.CARBS_PERCENTAGE_FOR_LOSE;
            fatsCaloriesRatio = SetupActivity.FATS_PERCENTAGE_FOR_LOSE;

            protein = (int) ((caloriesGoal * proteinCaloriesRatio) / 4);
            carbs = (int) ((caloriesGoal * carbsCaloriesRatio) / 4);
            fats = (int) ((caloriesGoal * fatsCaloriesRatio) / 9);
        }

        // Calculating time to goal
        double daysToGoal = (Math.abs(goalWeight - currUserWeight) * caloriesPerWeightUnit) / calorieDeficitSurplus;
        Calendar futureDate = Calendar.getInstance();
        futureDate.setTime(new Date());
        // The int cast drops any fractional day before the days are added to today.
        futureDate.add(Calendar.DAY_OF_YEAR, (int) daysToGoal);
        Date finalDate = futureDate.getTime();
        // Day and month are written without leading zeros and the slashes become dots; this string
        // is stored below and read back by readProfileToEditTexts through Utils.createDate.
        String readableDate = new SimpleDateFormat("d/M/yyyy").format(finalDate).replace("/", ".");

        Utils.formatToDatePickerButton(finalDate, mContext);
        // Start updates
        UserStatsDBHelper.updateUserTdee(mContext, tdee);
        if (autoCalculateCalorieGoal)
            UserStatsDBHelper.updateUserCalorieGoal(mContext, caloriesGoal);
        if (autoCalculateMacros)
            UserStatsDBHelper.updateUserMacros(mContext, protein, carbs, fats);
        // Any gender other than Male gets the female default water goal.
        if (autoCalculateWater) {
            SharedPreferences.Editor spEditor = sharedPreferences.edit();
            int waterGoal;
            if (gender == Gender.Male)
                waterGoal = WaterFragment.DEFAULT_MALE_GOAL;
            else
                waterGoal = WaterFragment.DEFAULT_FEMALE_GOAL;

            SharedPreferencesHelper.setWaterGoal(spEditor, waterGoal);
        }

        // The goal date is stored even when the calorie goal is set by hand;
        // readProfileToEditTexts hides it in that case.
        SharedPreferences.Editor spEditor = sharedPreferences.edit();
        SharedPreferencesHelper.setGoalDate(spEditor, readableDate);

        // Redraws every row, so each caller of this method sees the new goals without doing its
        // own refresh.
        readProfileToEditTexts();
    }

    /**
     * Fills the choice rows from preferences, attaches the listeners, writes the value rows, then
     * computes TDEE live. That last step stores the result and overwrites the TDEE text that
     * readProfileToEditTexts just wrote from the stored value.
     */
    private void init() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        setupGenderLayout(sharedPreferences);
        setupActivityLevel(sharedPreferences);
        setupWeeklyGoal(sharedPreferences);
        setupWeightUnitValue(sharedPreferences);
        setupHeightUnitValue(sharedPreferences);
        setupWaterUnitValue(sharedPreferences);
        setupFoodUnitValue(sharedPreferences);
        setupOverviewNotificationsLayout();
        initOnClickListeners();
        readProfileToEditTexts();
        tryCalculateTDEE();
    }

    private void setupOverviewNotificationsLayout() {
        MyNotificationChannel overviewNotification = MyNotificationChannel.OVERVIEW;
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        boolean notificationsActive = SharedPreferencesHelper.getNotificationsState(sharedPreferences, overviewNotification);
        // The switch is given its stored state before its change listener is attached, so
        // restoring it here does not save the state again or reschedule notifications.
        overviewNotificationsSwitch.setChecked(notificationsActive);

        overviewNotificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored state, not the switch's current look, decides the new value.
                boolean currentValue = SharedPreferencesHelper.getNotificationsState(sharedPreferences, overviewNotification);
                boolean newValue = !currentValue;
                // A change in the checked state fires the switch listener below, which does the
                // saving and applying; setting the same state again fires nothing.
                overviewNotificationsSwitch.setChecked(newValue);
            }
        });

        overviewNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save in shared prefs
                SharedPreferencesHelper.setNotificationsState(sharedPreferences, overviewNotification, isChecked);
                // Apply change.
                NotificationHelper notificationHelper = new NotificationHelper(mContext);
                // Applies the new state by setting up the overview notifications again through
                // NotificationHelper.
                notificationHelper.setupOverviewNotifications(mContext);
            }
        });
    }

    /**
     * The enum ordinal indexes the genders string array, so the array order must match the enum
     * order; the same rule holds for each ordinal lookup in the methods below.
     */
    private void setupGenderLayout(SharedPreferences sharedPreferences) {
        Gender gender = SharedPreferencesHelper.getGender(sharedPreferences);
        int index = gender.ordinal();
        String genderStr = mContext.getResources().getStringArray(R.array.genders)[index];
        gendersLayout.setValue(genderStr);
    }

    private void setupActivityLevel(SharedPreferences sharedPreferences) {
        ActivityLevel level = SharedPreferencesHelper.getActivityLevel(sharedPreferences);
        int index = level.ordinal();
        String activityLevelStr = mContext.getResources().getStringArray(R.array.activity_levels)[index];
        activityLevel.setValue(activityLevelStr);
    }

    /**
     * Builds the weekly goal row: a short unit label (kg unless the preference is lbs), a status
     * label taken from the gainLoseStatus array, and the rate formatted to two decimals. The icon
     * follows the status; MAINTAIN shows only its label with no rate or unit.
     */
    private void setupWeeklyGoal(SharedPreferences sharedPreferences) {
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);
        String shortWeightPreference = mContext.getString(R.string.kgShort);
        if (weightPreference.equals(WeightPreference.lbs))
            shortWeightPreference = mContext.getString(R.string.lbsShort);

        GainLoseStatus gainLoseStatus = SharedPreferencesHelper.getGainLoseStatus(sharedPreferences);
        String gainLoseStatusStr = mContext.getResources().getStringArray(R.array.gainLoseStatus)[gainLoseStatus.ordinal()];
        float gainLoseRate = SharedPreferencesHelper.getGainLoseRate(sharedPreferences);
        String gainLoseRateStr = FoodUtils.getTwoPointDecimalFormat().format(gainLoseRate);

        if (gainLoseStatus.equals(GainLoseStatus.GAIN))
            weeklyGoalLayout.setIconSrc(R.drawable.ic_surplus);
        else if (gainLoseStatus.equals(GainLoseStatus.LOSE))
            weeklyGoalLayout.setIconSrc(R.drawable.ic_deficit);
        else
            weeklyGoalLayout.setIconSrc(R.drawable.ic_flat);

        if (!gainLoseStatus.equals(GainLoseStatus.MAINTAIN))
            weeklyGoalLayout.setValue(mContext.getResources().getString(R.string.gainLoseStatus, gainLoseStatusStr, gainLoseRateStr, shortWeightPreference));
        else
            weeklyGoalLayout.setValue(gainLoseStatusStr);
    }

    /**
     * Shows the current weight unit name, indexed into weight_options by ordinal.
     */
    private void setupWeightUnitValue(SharedPreferences sharedPreferences) {
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);
        int index = weightPreference.ordinal();
        String weightPreferenceStr = mContext.getResources().getStringArray(R.array.weight_options)[index];
        weightUnit.setValue(weightPreferenceStr);
    }

    /**
     * Shows the current height unit name, indexed into height_options by ordinal.
     */
    private void setupHeightUnitValue(SharedPreferences sharedPreferences) {
        HeightPreference heightPreference = SharedPreferencesHelper.getHeightPreference(sharedPreferences);
        int index = heightPreference.ordinal();
        String heightPreferenceStr = mContext.getResources().getStringArray(R.array.height_options)[index];
        heightUnit.setValue(heightPreferenceStr);
    }

    /**
     * Shows the current water unit name, indexed into water_options by ordinal.
     */
    private void setupWaterUnitValue(SharedPreferences sharedPreferences) {
        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(sharedPreferences);
        int index = waterPreference.ordinal();
        String waterPreferenceStr = mContext.getResources().getStringArray(R.array.water_options)[index];
        waterUnit.setValue(waterPreferenceStr);
    }

    /**
     * Shows the current food measurement unit name, indexed into available_food_measurement_units
     * by ordinal.
     */
    private void setupFoodUnitValue(SharedPreferences sharedPreferences) {
        MeasurementUnit foodPreference = SharedPreferencesHelper.getMeasurementUnitPreference(sharedPreferences);
        int index = foodPreference.ordinal();
        String foodPreferenceStr = mContext.getResources().getStringArray(R.array.available_food_measurement_units)[index];
        foodUnit.setValue(foodPreferenceStr);
    }

    /**
     * Attaches a click action to every row. Rate, feedback, language and the two terms rows open
     * other screens; the other rows open an editor dialog whose callback changes preferences or
     * today's stats and then recomputes the goals.
     */
    private void initOnClickListeners() {
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review helper lives on MainActivity, so any other host gets a short error
                // toast and nothing is logged.
                if (!(mContext instanceof MainActivity)) {
                    Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((MainActivity) mContext).getReviewHelper().openRateIntent();
                // Logged only after the rate screen has been opened.
                App.logButton("profile_rate");
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(mContext instanceof MainActivity)) {
                    Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((MainActivity) mContext).getReviewHelper().openMailForFeedback();
                App.logButton("profile_feedback");
            }
        });

        languageChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the launcher, not startActivity, so its result can trigger the
                // restart registered in onCreateView.
                someActivityResultLauncher.launch(new Intent(mContext, SelectLanguageActivity.class));
            }
        });

        gendersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gendersRowAction();
            }
        });

        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageRowAction();
            }
        });

        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightRowAction();
            }
        });

        height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightRowAction();
            }
        });

        activityLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLevelRowAction();
            }
        });

        weeklyGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyGoalLayoutButtonAction();
            }
        });


        weightGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightGoalRowAction();
            }
        });

        calorieGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calorieGoalRowAction();
            }
        });

        waterGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waterGoalRowAction();
            }
        });

        weightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightUnitRowAction();
            }
        });

        heightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightUnitRowAction();
            }
        });

        waterUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waterUnitRowAction();
            }
        });

        foodUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foodUnitRowAction();
            }
        });

        // Picks the field focused when the macro editor opens.
        protein.setOnClickListener(getMacrosOnClickListener(EditMacrosBottomFragment.PROTEIN));
        carbs.setOnClickListener(getMacrosOnClickListener(EditMacrosBottomFragment.CARBS));
        fats.setOnClickListener(getMacrosOnClickListener(EditMacrosBottomFragment.FATS));

        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this row needs an Activity host.
                ViewTermsActivity.newInstance((Activity) mContext, ViewTermsActivity.UrlType.TermsAndConditions);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewTermsActivity.newInstance((Activity) mContext, ViewTermsActivity.UrlType.PrivacyPolicy);
            }
        });
    }

    /**
     * The dialog index chooses both Gender.values()[index] and arr[index], so the genders array
     * must list the genders in enum order.
     */
    private void gendersRowAction() {
        // Setup string array of genders to display.
        String[] arr = mContext.getResources().getStringArray(R.array.genders);
        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Change shared prefs
                        SharedPreferencesHelper.setGender(mContext, Gender.values()[index]);
                        // Change text on layout
                        String gender = arr[index];
                        // The row text is set from the chosen array entry before recalculating,
                        // since the gender changes the BMR and the default water goal.
                        gendersLayout.setValue(gender);
                        // Re-apply calculations
                        calculateGoals();
                    }
                }, arr
        );
    }

    /**
     * Age row. String.valueOf(MAX_AGE).length() is 3, so the filter allows up to three digits, no
     * decimals, and at most MAX_AGE (122). MIN_AGE (13) is the lowest age the dialog accepts.
     */
    private void ageRowAction() {
        final SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);

        // Opens with the stored age; the typed value is cast to int, which drops any fraction
        // before it is saved.
        ProfileNumberInputDialog.newInstance(getFragmentManager(), new ProfileNumberInputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(float value) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Age feeds the BMR, so the goals are recomputed right after it is saved.
                SharedPreferencesHelper.setAge(editor, (int) value);
                calculateGoals();
            }
        }, mContext.getString(R.string.ageSetup), AgeFragment.MIN_AGE, new DecimalDigitsInputFilter(String.valueOf(AgeFragment.MAX_AGE).length(), 0, AgeFragment.MAX_AGE), SharedPreferencesHelper.getAge(sharedPreferences), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * The dialog bounds follow the weight unit: kg limits by default, lbs limits when the
     * preference is lbs. Both units use the kg constant for the number of digits after the dot.
     */
    private void weightRowAction() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);
        float maxWeight = (float) WeightFragment.MAX_KG_WEIGHT;
        int maxDigitsBeforeDot = WeightFragment.MAX_DIGITS_BEFORE_DOT_KG;
        float minWeight = (float) WeightFragment.MIN_KG_WEIGHT;

        if (weightPreference.equals(WeightPreference.lbs)) {
            maxWeight = (float) WeightFragment.MAX_LBS_WEIGHT;
            maxDigitsBeforeDot = WeightFragment.MAX_DIGITS_BEFORE_DOT_LBS;
            minWeight = (float) WeightFragment.MIN_LBS_WEIGHT;
        }

        ProfileNumberInputDialog.newInstance(getFragmentManager(), new ProfileNumberInputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(float value) {
                // The new weight goes into today's stats first; the gain, lose or maintain status
                // is then set from it, the weekly goal row is redrawn with that status, and the
                // goals are recomputed last so they use both.
                UserStatsDBHelper.updateUserWeight(mContext, value);
                testUserStatusGoalChange(sharedPreferences);
                setupWeeklyGoal(sharedPreferences);
                calculateGoals();
            }
        }, mContext.getString(R.string.enterWeight), minWeight, new DecimalDigitsInputFilter(maxDigitsBeforeDot, WeightFragment.MAX_DIGITS_AFTER_DOT_KG, maxWeight), UserStatsDBHelper.getUserWeightToday(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * The callback only recomputes the goals; the height dialog gets the context and shows itself.
     */
    private void heightRowAction() {
        SelectHeightDialog.newInstance(getFragmentManager(), mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateGoals();
            }
        });
    }

    /**
     * The dialog index chooses both ActivityLevel.values()[index] and arr[index], so the array
     * must follow the enum order.
     */
    private void activityLevelRowAction() {
        String[] arr = mContext.getResources().getStringArray(R.array.activity_levels);
        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Update shared prefs
                        SharedPreferences.Editor spEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);
                        SharedPreferencesHelper.setActivityLevel(spEditor, ActivityLevel.values()[index]);
                        // Update row text
                        String activitySrc = arr[index];
                        activityLevel.setValue(activitySrc);
                        // Re-apply calculations
                        calculateGoals();
                    }
                }, arr
        );
    }

    /**
     * After the weekly goal dialog, the row is redrawn and the auto calorie flag is switched on
     * before recalculating, so the new rate always reaches the calorie goal even if the goal was
     * set by hand before.
     */
    private void weeklyGoalLayoutButtonAction() {
        SelectWeeklyGoalDialog.newInstance(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
                // Update weekly goal and status.
                setupWeeklyGoal(sharedPreferences);
                // Change auto calculate setting.
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                SharedPreferencesHelper.setAutoCalculateValue(sharedPreferencesEditor, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL, true);
                calculateGoals();
            }
        }).show(getFragmentManager(), "");
    }

    /**
     * Same unit-dependent bounds as the weight row, opening with the stored goal weight.
     */
    private void weightGoalRowAction() {
        final SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);

        float maxWeight = (float) WeightFragment.MAX_KG_WEIGHT;
        int maxDigitsBeforeDot = WeightFragment.MAX_DIGITS_BEFORE_DOT_KG;
        float minWeight = (float) WeightFragment.MIN_KG_WEIGHT;

        if (weightPreference.equals(WeightPreference.lbs)) {
            maxWeight = (float) WeightFragment.MAX_LBS_WEIGHT;
            maxDigitsBeforeDot = WeightFragment.MAX_DIGITS_BEFORE_DOT_LBS;
            minWeight = (float) WeightFragment.MIN_LBS_WEIGHT;
        }

        ProfileNumberInputDialog.newInstance(getFragmentManager(), new ProfileNumberInputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(float value) {
                // Goal weight is saved before the status test, which compares it with today's
                // weight to choose gain, lose or maintain.
                SharedPreferencesHelper.setGoalWeight(sharedPreferences.edit(), value);
                testUserStatusGoalChange(sharedPreferences);
                setupWeeklyGoal(sharedPreferences);
                calculateGoals();
            }
        }, mContext.getString(R.string.goalWeight), minWeight, new DecimalDigitsInputFilter(maxDigitsBeforeDot, WeightFragment.MAX_DIGITS_AFTER_DOT_KG, maxWeight), SharedPreferencesHelper.getGoalWeight(sharedPreferences), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * 1000, or 700 for Female, is the lowest goal the dialog accepts.
     * Input is capped at 20000, five digits with no decimals.
     */
    private void calorieGoalRowAction() {
        // The lower bound is the male minimum unless the stored gender is Female.
        final SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        int minimumCalorieGoal = ResultsFragment.MIN_MALE_CALORIE_GOAL;
        if (SharedPreferencesHelper.getGender(sharedPreferences).equals(Gender.Female))
            minimumCalorieGoal = ResultsFragment.MIN_FEMALE_CALORIE_GOAL;

        ProfileNumberInputDialog.newInstance(getFragmentManager(), new ProfileNumberInputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(float value) {
                // The typed goal is cast to int and stored, and auto-calculation is turned off so
                // the recalculation keeps it; the macros are still recalculated from it when their
                // own flag is on.
                UserStatsDBHelper.updateUserCalorieGoal(mContext, (int) value);
                SharedPreferences.Editor spEditor = sharedPreferences.edit();
                SharedPreferencesHelper.setAutoCalculateValue(spEditor, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL, false);
                calculateGoals();
            }
        }, mContext.getString(R.string.calorieGoalQuestion), minimumCalorieGoal, new DecimalDigitsInputFilter(String.valueOf(ResultsFragment.MAX_CALORIES_GOAL).length(), 0, ResultsFragment.MAX_CALORIES_GOAL), (float) UserStatsDBHelper.getUserCalorieGoalToday(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    private void waterGoalRowAction() {
        final SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);

        ProfileNumberInputDialog.newInstance(getFragmentManager(), new ProfileNumberInputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(float value) {
                // Auto water is turned off after saving, so calculateGoals does not replace the
                // typed goal with the gender default.
                SharedPreferencesHelper.setWaterGoal(sharedPreferences.edit(), (int) value);
                SharedPreferencesHelper.setAutoCalculateValue(sharedPreferences.edit(), SharedPreferencesHelper.AUTO_CALCULATE_WATER_GOAL, false);
                calculateGoals();
            }
        }, mContext.getString(R.string.waterGoalQuestion), ResultsFragment.MIN_WATER_GOAL, new DecimalDigitsInputFilter(String.valueOf(ResultsFragment.MAX_WATER_GOAL).length(), 0, ResultsFragment.MAX_WATER_GOAL), SharedPreferencesHelper.getWaterGoal(sharedPreferences), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * Switching weight units converts the stored current weight, goal weight and weekly rate so
     * they keep their meaning in the new unit. The weekly rate has fixed pairs (0.25 kg with 0.5
     * lb, 0.5 kg with 1 lb, 1 kg with 2 lb) that keep the preset choices; any other rate is scaled
     * by LBS_TO_KG.
     */
    private void weightUnitRowAction() {
        // When pressed on the weight unit row.
        // Setup string array of weight units to display.
        String[] arr = mContext.getResources().getStringArray(R.array.weight_options);

        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        final SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
                        // Alter currentWeight, weeklyRate, calorie goal, goal weight if shared prefs were different
                        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(sharedPreferences);
                        // The dialog index picks the enum value, so weight_options must follow the
                        // WeightPreference order.
                        WeightPreference selectedPreference = WeightPreference.values()[index];

                        // Choosing the unit already in use converts nothing; only the row text and
                        // the refreshes below run.
                        if (!weightPreference.equals(selectedPreference)) {
                            double currentWeight = UserStatsDBHelper.getUserWeightToday();
                            double goalWeight = SharedPreferencesHelper.getGoalWeight(sharedPreferences);
                            float weeklyRate = SharedPreferencesHelper.getGainLoseRate(sharedPreferences);

                            if (selectedPreference.equals(WeightPreference.kg)) {
                                // Currently on lbs.
                                currentWeight *= WeightFragment.LBS_TO_KG;
                                goalWeight *= WeightFragment.LBS_TO_KG;

                                if (weeklyRate == 0.5f)
                                    weeklyRate = 0.25f;
                                else if (weeklyRate == 1f)
                                    weeklyRate = 0.5f;
                                else if (weeklyRate == 2f)
                                    weeklyRate = 1f;
                                else
                                    weeklyRate *= WeightFragment.LBS_TO_KG;
                            } else if (selectedPreference.equals(WeightPreference.lbs)) {
                                // Currently on kg.
                                currentWeight /= WeightFragment.LBS_TO_KG;
                                goalWeight /= WeightFragment.LBS_TO_KG;

                                if (weeklyRate == 0.25f)
                                    weeklyRate = 0.5f;
                                else if (weeklyRate == 0.5f)
                                    weeklyRate = 1f;
                                else if (weeklyRate == 1f)
                                    weeklyRate = 2f;
                                else
                                    weeklyRate /= WeightFragment.LBS_TO_KG;
                            }

                            // Rate, goal weight and the new preference are all saved before
                            // today's weight is updated and calculateGoals runs, so the
                            // recalculation reads converted values in the new unit.
                            SharedPreferencesHelper.setGainLoseRate(sharedPreferences.edit(), weeklyRate);
                            SharedPreferencesHelper.setGoalWeight(sharedPreferences.edit(), (float) goalWeight);
                            //  Update shared prefs.
                            SharedPreferencesHelper.setWeightPreference(sharedPreferences.edit(), selectedPreference);
                            // Update weight, rounded as the goal is, so equal weights stay equal.
                            UserStatsDBHelper.updateUserWeight(mContext, (float) currentWeight);
                            // Apply gains and losses.
                            calculateGoals();
                        }

                        // Update weight unit row.
                        String weight = arr[index];
                        // The row text comes from the chosen array entry, whether or not the unit
                        // changed.
                        weightUnit.setValue(weight);

                        // Update read profile.
                        readProfileToEditTexts();

                        // Reset weekly goal layout
                        setupWeeklyGoal(sharedPreferences);
                    }
                }, arr
        );
    }

    /**
     * Stored height is in centimeters whatever the preference, since readProfileToEditTexts
     * converts it to feet and inches only for display, so changing this unit converts nothing.
     */
    private void heightUnitRowAction() {
        // String array of height units to display.
        String[] arr = mContext.getResources().getStringArray(R.array.height_options);

        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Update shared prefs
                        SharedPreferences.Editor spEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);
                        // HeightPreference.values()[index] and arr[index] must line up, so
                        // height_options must follow the enum order.
                        SharedPreferencesHelper.setHeightPreference(spEditor, HeightPreference.values()[index]);
                        // Update height row
                        String height = arr[index];
                        heightUnit.setValue(height);
                        // Apply calculations
                        calculateGoals();
                    }
                }, arr
        );
    }

    /**
     * The water goal is stored in millilitres and converted to fluid ounces only for display, so
     * only the preference changes here.
     */
    private void waterUnitRowAction() {
        // String array of water units to display.
        String[] arr = mContext.getResources().getStringArray(R.array.water_options);

        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Update shared prefs
                        SharedPreferences.Editor spEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);
                        // WaterPreference.values()[index] and arr[index] must line up, so
                        // water_options must follow the enum order.
                        SharedPreferencesHelper.setWaterPreference(spEditor, WaterPreference.values()[index]);
                        // Update row, set text
                        String waterType = arr[index];
                        waterUnit.setValue(waterType);
                        // Apply water calculations.
                        calculateGoals();
                    }
                }, arr
        );
    }

    /**
     * Only the preference and row text change; calculateGoals does not read this unit, but it
     * refreshes the rows.
     */
    private void foodUnitRowAction() {
        // String array of food measurement units to display.
        String[] arr = mContext.getResources().getStringArray(R.array.available_food_measurement_units);

        GeneralProfileDialog.newInstance(getFragmentManager(), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Update shared prefs
                        SharedPreferences.Editor spEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);
                        // MeasurementUnit.values()[index] and arr[index] must line up, so the
                        // units array must follow the enum order.
                        SharedPreferencesHelper.setMeasurementUnitPreference(spEditor, MeasurementUnit.values()[index]);
                        // Update row, set text
                        String foodType = arr[index];
                        foodUnit.setValue(foodType);
                        // Apply calculations
                        calculateGoals();
                    }
                }, arr
        );
    }

    /**
     * Builds one listener per macro row; the argument tells the macro editor which field to focus.
     * Once the editor's callback runs, auto macros are turned off so the recalculation keeps the
     * hand-set values.
     */
    private View.OnClickListener getMacrosOnClickListener(final int numberPickerFocus) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditMacrosBottomFragment.showNewInstance(getFragmentManager(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
                                SharedPreferences.Editor spEditor = sharedPreferences.edit();
                                SharedPreferencesHelper.setAutoCalculateValue(spEditor, SharedPreferencesHelper.AUTO_CALCULATE_MACROS, false);
                                calculateGoals();
                            }
                        }, numberPickerFocus
                );
            }
        };
    }


    // User status & goal testing
    private void testUserStatusGoalChange(final SharedPreferences sharedPreferences) {
        double currentWeight = UserStatsDBHelper.getUserWeightToday();
        double goalWeight = SharedPreferencesHelper.getGoalWeight(sharedPreferences);

        boolean autoCalculateCalorieGoal = SharedPreferencesHelper.getAutoCalculateValue(sharedPreferences, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL);
        if (!autoCalculateCalorieGoal) {
            // If autocalculate calorie goal is off, ask user if he wants to turn it on again.
            SimpleMaterialDialog.createDialog(mContext.getString(R.string.turnOnAutoCalculateAgain), true, new SimpleMaterialDialog.OnDialogFinish() {
                        @Override
                        public void onPositiveFinish() {
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            SharedPreferencesHelper.setAutoCalculateValue(spEditor, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL, true);
                            // Accepting turns auto-calculation on and recomputes, so the new
                            // status takes effect on the calorie goal at once.
                            calculateGoals();
                        }

                        @Override
                        public void onNegativeFinish() {
                        }
                    }
            ).show(getFragmentManager(), SimpleMaterialDialog.TAG);
        }


        // If user weight > goal weight : status = lose weight
        // If user weight = goal weight : status = maintain weight
        // If user weight < goal weight : status = increase weight
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The doubles are compared exactly, so MAINTAIN needs the two weights to be exactly equal.
        if (currentWeight > goalWeight) {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.LOSE);
        } else if (currentWeight < goalWeight) {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.GAIN);
        } else {
            SharedPreferencesHelper.setGainLoseStatus(editor, GainLoseStatus.MAINTAIN);
        }
    }

    /**
     * Computes TDEE the same way as calculateGoals, but stores only TDEE and shows it, truncated
     * to whole calories, without touching any other goal.
     */
    private void tryCalculateTDEE() {
        double currWeight = UserStatsDBHelper.getUserWeightToday();
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(getContext());
        int height = SharedPreferencesHelper.getHeight(sharedPreferences);
        int age = SharedPreferencesHelper.getAge(sharedPreferences);
        Gender gender = SharedPreferencesHelper.getGender(sharedPreferences);
        double bmr = Utils.calculateBMR(gender, age, currWeight, height, SharedPreferencesHelper.getWeightPreference(sharedPreferences));
        double tdee = bmr * SetupActivity.convertActivityLevelToFactor(SharedPreferencesHelper.getActivityLevel(sharedPreferences));
        UserStatsDBHelper.updateUserTdee(mContext, tdee);
        tdeeTv.setText(mContext.getString(R.string.tdeeDynamic, (int) tdee, mContext.getString(R.string.kcal)));
    }

    /**
     * Writes every value row from stored preferences and today's stats. It is public and called by
     * calculateGoals, init and both update callbacks, so it must only read and display.
     */
    public void readProfileToEditTexts() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        // Get data from shared preferences
        int userAge = SharedPreferencesHelper.getAge(sharedPreferences);
        double weight = UserStatsDBHelper.getUserWeightToday();
        int height = SharedPreferencesHelper.getHeight(sharedPreferences);
        int calorieGoal = (int) UserStatsDBHelper.getUserCalorieGoalToday();
        int waterGoal = SharedPreferencesHelper.getWaterGoal(sharedPreferences);
        int proteinGoals = (int) UserStatsDBHelper.getUserProteinGoalToday();
        int carbsGoals = (int) UserStatsDBHelper.getUserCarbohydratesGoalToday();
        int fatsGoals = (int) UserStatsDBHelper.getUserFatsGoalToday();
        int tdee = (int) UserStatsDBHelper.getUserTdeeToday();

        this.age.setValue(String.valueOf(userAge));
        // Weight and goal weight are shown with the two-decimal format used for the weekly rate.
        this.weight.setValue(FoodUtils.getTwoPointDecimalFormat().format(weight));

        String heightStr = String.valueOf(height);
        HeightPreference hPreference = SharedPreferencesHelper.getHeightPreference(sharedPreferences);
        // Height is shown in feet and inches only for the Feet preference; otherwise the
        // centimeter number is shown as it is.
        if (hPreference.equals(HeightPreference.Feet)) {
            heightStr = Utils.convertCentimetersToFootInch(mContext, height);
        }
        this.height.setValue(heightStr);

        this.calorieGoal.setValue(String.valueOf(calorieGoal));

        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(SharedPreferencesHelper.fetchSharedPrefs(mContext));
        // The short water label is chosen by ordinal from water_options_short, so that array must
        // follow the WaterPreference order.
        String waterS = mContext.getResources().getStringArray(R.array.water_options_short)[waterPreference.ordinal()];

        // The stored millilitre goal is converted only for display; the stored value stays in
        // millilitres.
        if (waterPreference.equals(WaterPreference.FluidOunce))
            waterGoal = Utils.convertMlToFloz(waterGoal);

        this.waterGoal.setValue(waterGoal + " " + waterS);

        // Macro goals are whole grams, since the stored values are cast to int above.
        protein.setValue(proteinGoals + " " + mContext.getResources().getString(R.string.gramShort));
        carbs.setValue(carbsGoals + " " + mContext.getResources().getString(R.string.gramShort));
        fats.setValue(fatsGoals + " " + mContext.getResources().getString(R.string.gramShort));

        String goalDateStr = SharedPreferencesHelper.getGoalDate(sharedPreferences);
        boolean calculatedCalorieGoal = SharedPreferencesHelper.getAutoCalculateValue(sharedPreferences, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL);
        // A goal date is shown only while the calorie goal is auto-calculated, the case in which
        // it was derived from the deficit; otherwise the unavailable text is shown.
        if (calculatedCalorieGoal) {
            Date goalDate = Utils.createDate(goalDateStr);
            goalDateStr = Utils.formatToDatePickerButton(goalDate, mContext);
            goalDateValue.setText(goalDateStr);
        } else {
            goalDateValue.setText(mContext.getString(R.string.unavailableDate));
        }

        weightGoalLayout.setValue(FoodUtils.getTwoPointDecimalFormat().format(SharedPreferencesHelper.getGoalWeight(sharedPreferences)));
        // Shows the stored TDEE; init then replaces it with a live value from tryCalculateTDEE.
        tdeeTv.setText(mContext.getString(R.string.tdeeDynamic, tdee, mContext.getString(R.string.kcal)));
    }

    @Override
    public void onDateChanged() {
        // A date change can change today's stats, so the rows are reread.
        readProfileToEditTexts();
    }

    @Override
    public void onFragmentSwitch() {
        // Rows are reread each time this screen is shown again, and the screen name is logged.
        readProfileToEditTexts();
        App.logCurrentScreen(this.getClass().getSimpleName());
    }

}
