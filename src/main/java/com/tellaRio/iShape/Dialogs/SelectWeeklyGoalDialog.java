/*
 * Shows a dialog for picking a weekly gain or lose rate from three preset buttons or a custom text
 * field, using kilograms or pounds as stored in shared preferences. On creation it binds the
 * views, wires the listeners, labels the buttons for the weight unit, and selects whichever option
 * matches the stored rate. The button actions keep the chosen rate in gainLoseRate. On OK, that
 * rate feeds a daily calorie estimate, which must stay above a gender minimum before the rate is
 * saved and the dialog dismissed. The caller must supply the context and OK listener through
 * newInstance before showing it.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Enums.GainLoseStatus;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Fragments.SetupFragments.GainLoseFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.ResultsFragment;
import com.tellaRio.iShape.Fragments.SetupFragments.WeightFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.DialogUtils;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.Utils;

public class SelectWeeklyGoalDialog extends DialogFragment
{
    public static final String TAG = "SelectWeeklyGoalDialog" ;

    /**
     * Smallest preset rate per unit; the middle and largest presets are derived as 2x and 4x this
     * value (kg 0.25/0.5/1, lbs 0.5/1/2).
     */
    private static final float initialKgRate = 0.25f;
    private static final float initialLbsRate = 0.50f;
    private Context mContext;
    /**
     * Rate the OK button saves: set by the three preset actions or parsed from customEt on OK, and
     * read by getDailyGoal.
     */
    private float gainLoseRate;
    private double customRate;
    private View.OnClickListener onOkClickListener;

    WeightPreference weightPref;

    /**
     * 0 for custom, 1 to 3 for the presets in button order.
     */
    private int currentSelectedButton;

    TextView title;
    NestedScrollView nestedScrollView;
    EditText customEt;
    Button customButton;
    Button point25Button;
    Button point5Button;
    Button oneButton;
    Button negativeButton;
    Button positiveButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void setContext(Context context)
    {
        mContext = context;
    }
    public void setOnOkClickListener(View.OnClickListener listener)
    {
        onOkClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_select_weekly_goal, null);

        // Read before anything else, because the button labels and every button action branch on
        // weightPref.
        SharedPreferences pref = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        //Get the weight preference - used for button captions and rates
        weightPref = SharedPreferencesHelper.getWeightPreference(pref);

        title = dialogView.findViewById(R.id.title);
        nestedScrollView = dialogView.findViewById(R.id.scrollViewContainer_fgls);
        customEt = dialogView.findViewById(R.id.customEt);
        customButton = dialogView.findViewById(R.id.customButton);
        point25Button = dialogView.findViewById(R.id.point25Button);
        point5Button = dialogView.findViewById(R.id.point5Button);
        oneButton = dialogView.findViewById(R.id.oneButton);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);

        // Views must be bound before this; setupDialogAppearance runs last because it triggers the
        // button actions, which recolour views and read weightPref.
        initOnClickListeners();
        initButtonValues();
        setupDialogAppearance(pref);

        // Constrains what can be typed as a custom rate, using the same filter as the setup
        // screen.
        customEt.setFilters(GainLoseFragment.createCustomRateInputFilter());
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Must be requested before the dialog is shown; the layout supplies its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Remove title
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Integer division happens first, so a 1080 px wide screen gives 1080/100 = 10, times 93 =
        // 930 px.
        getDialog().getWindow().setLayout((Utils.getWidth(mContext) / 100) * 93, ViewGroup.LayoutParams.WRAP_CONTENT); //93% of screen
    }

    private void setupDialogAppearance(SharedPreferences pref)
    {
        GainLoseStatus status = SharedPreferencesHelper.getGainLoseStatus(pref);
        toggleVisibility(status);
        setupTitle(status);

        float currentRate = SharedPreferencesHelper.getGainLoseRate(pref);
        String rateStr = FoodUtils.getTwoPointDecimalFormat().format(currentRate);

        // Float comparisons below are exact because every derived preset (0.25, 0.5, 1, 2) is
        // representable in binary; for kg, a stored 0.5 equals middleRate and selects the middle
        // button, while a stored 0.75 matches none and falls through to custom.
        float smallestRate = weightPref.equals(WeightPreference.lbs) ? initialLbsRate : initialKgRate;
        float middleRate = smallestRate * 2;
        float biggestRate = smallestRate * 4;

        if(currentRate == smallestRate)
            point25ButtonAction();
        else if(currentRate == middleRate)
            point5ButtonAction();
        else if(currentRate == biggestRate)
            oneButtonAction();
        else
        {
            // customButtonAction leaves gainLoseRate untouched, so the rate comes from the text
            // field when OK is pressed.
            customButtonAction();
            customEt.setText(rateStr);
        }

    }

    private void setupTitle(GainLoseStatus status)
    {
        String titleToSet = this.mContext.getString(R.string.maintainMyBodyWeight);
        if(status.equals(GainLoseStatus.LOSE))
            titleToSet = this.mContext.getString(R.string.gainLoseFragmentTitle, this.mContext.getString(R.string.lose));
        else if(status.equals(GainLoseStatus.GAIN))
            titleToSet = this.mContext.getString(R.string.gainLoseFragmentTitle, this.mContext.getString(R.string.gain));

        title.setText(titleToSet);
    }

    private void toggleVisibility(GainLoseStatus status)
    {
        // Only the MAINTAIN status disables the rate controls; both GAIN and LOSE enable them.
        boolean shouldEnable = !status.equals(GainLoseStatus.MAINTAIN);

        //disable the rate views when maintaining the body weight
        nestedScrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes touches reaching the scroll view itself, so it won't
                // scroll while maintaining.
                return !shouldEnable;
            }
        });
        customButton.setEnabled(shouldEnable);
        customEt.setEnabled(shouldEnable);
        point25Button.setEnabled(shouldEnable);
        point5Button.setEnabled(shouldEnable);
        oneButton.setEnabled(shouldEnable);
    }

    private void initButtonValues()
    {
        String unitString = mContext.getString(R.string.kgShort);
        String point25Value, point5Value, oneValue;

        if(weightPref.equals(WeightPreference.lbs))
        {
            unitString = mContext.getString(R.string.lbsShort);
            // Labels mirror the rates set in the matching button actions, so the text shown and
            // the value saved agree.
            point25Value = "0.5";
            point5Value = "1";
            oneValue = "2";
        }
        else
        {
            point25Value = "0.25";
            point5Value = "0.5";
            oneValue = "1";
        }

        point25Button.setText(mContext.getString(R.string.gainLoseButtonDynamic, point25Value       , unitString));
        point5Button.setText(mContext.getString(R.string.gainLoseButtonDynamic, point5Value         , unitString));
        oneButton.setText(mContext.getString(R.string.gainLoseButtonDynamic, oneValue               , unitString));
    }

    private void initOnClickListeners()
    {
        customButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customButtonAction();
            }
        });

        point25Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                point25ButtonAction();
            }
        });
        point5Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                point5ButtonAction();
            }
        });
        oneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                oneButtonAction();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves and dismisses only when the input parses and the calorie check passes;
                // otherwise the dialog stays open.
                positiveButtonAction();

                //show ad
                AdsUtils.getInstance().doSmallAdAction(mContext);

                SharedPreferences pref = SharedPreferencesHelper.fetchSharedPrefs(mContext);
                // The caller's listener is invoked only when the stored status is not MAINTAIN.
                if(!SharedPreferencesHelper.getGainLoseStatus(pref).equals(GainLoseStatus.MAINTAIN))        //in case "maintain my body weight" was chosen
                    onOkClickListener.onClick(v);
            }
        });

    }

    private void customButtonAction()
    {
        point25Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        point5Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        oneButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        currentSelectedButton = 0;
        // Shows the text field without changing gainLoseRate.
        tryExpandCustomEt();
    }

    private void point25ButtonAction()
    {
        point25Button.setBackgroundColor(mContext.getResources().getColor(R.color.selected_list_item));
        point5Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        oneButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        // Hides the custom field and keyboard, so positiveButtonAction uses the preset rate
        // instead of parsing the text.
        tryCollapseCustomEt();
        currentSelectedButton = 1;
        if(weightPref.equals(WeightPreference.kg))
            gainLoseRate = 0.25f;
        else
            gainLoseRate = 0.5f;
    }
    private void point5ButtonAction()
    {
        point5Button.setBackgroundColor(mContext.getResources().getColor(R.color.selected_list_item));
        point25Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        oneButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        tryCollapseCustomEt();
        currentSelectedButton = 2;
        if(weightPref.equals(WeightPreference.kg))
            gainLoseRate = 0.5f;
        else
            gainLoseRate = 1f;
    }
    private void oneButtonAction()
    {
        oneButton.setBackgroundColor(mContext.getResources().getColor(R.color.selected_list_item));
        point25Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        point5Button.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        tryCollapseCustomEt();
        currentSelectedButton = 3;
        if(weightPref.equals(WeightPreference.kg))
            gainLoseRate = 1f;
        else
            gainLoseRate = 2f;
    }

    /**
     * True only for Female or Male whose estimated daily goal is strictly above that gender's
     * minimum; any other gender value returns false.
     */
    private boolean shouldAdvance(SharedPreferences pref)
    {
        double calories = getDailyGoal();       //get the daily kcal goal
        boolean should;

        Gender gender = SharedPreferencesHelper.getGender(pref);

        //check if the calories are not under the limit
        should = gender.equals(Gender.Female) && calories > ResultsFragment.MIN_FEMALE_CALORIE_GOAL
                ||
                gender.equals(Gender.Male) && calories > ResultsFragment.MIN_MALE_CALORIE_GOAL;

        return should;
    }

    private void positiveButtonAction()
    {
        SharedPreferences pref = SharedPreferencesHelper.fetchSharedPrefs(mContext);

        // A visible custom field means custom was selected, so its text replaces gainLoseRate;
        // this must happen before shouldAdvance, which reads gainLoseRate through getDailyGoal.
        if(customEt.getVisibility() == View.VISIBLE)
        {
            String customText = customEt.getText().toString();
            if(!Utils.canParseEditText(customText))
            {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.enterValid), Toast.LENGTH_SHORT).show();
                // Invalid text leaves the dialog open and nothing saved.
                return;
            }
            else{
                gainLoseRate = Float.parseFloat(customText);
            }
        }

        //no need to check for empty gainLoseRate field because there are default values.

        if(shouldAdvance(pref))          //if it should advance
        {
            // Persisted only after the calorie check passes.
            SharedPreferencesHelper.setGainLoseRate(pref.edit(), gainLoseRate);
            this.dismiss();
        }
        else                                            //if it shouldn't advance
            DialogUtils.createRateCantAdvanceDialog(getFragmentManager(), mContext);
    }

    //returns the results of the daily calorie goal
    private double getDailyGoal()
    {
        SharedPreferences pref = SharedPreferencesHelper.fetchSharedPrefs(mContext);

        // Today's weight and the goal weight together decide the direction; BMR times the activity
        // factor gives the maintenance calories.
        double weightToday = UserStatsDBHelper.getUserWeightToday();
        double goalWeight = SharedPreferencesHelper.getGoalWeight(pref);
        double activityRate = SetupActivity.convertActivityLevelToFactor(SharedPreferencesHelper.getActivityLevel(pref));
        int age = SharedPreferencesHelper.getAge(pref);
        int heightCm = SharedPreferencesHelper.getHeight(pref);
        WeightPreference weightPreference = SharedPreferencesHelper.getWeightPreference(pref);
        double baseCalories = Utils.calculateBMR(SharedPreferencesHelper.getGender(pref), age, weightToday, heightCm, weightPreference) * activityRate;


        //this const is used for differential between gain/lose rates and base calories goal
        final double kcalFactor = ResultsFragment.KG_TO_CALORIES;
        // In lbs the per-unit factor is also multiplied by LBS_TO_KG.
        final double kcalFactorByWeightPref = weightPreference.equals(WeightPreference.lbs) ? kcalFactor *  WeightFragment.LBS_TO_KG : kcalFactor ;
        // Weekly rate spread over seven days; for kg, a 0.5 rate gives 0.5 x KG_TO_CALORIES / 7
        // per day.
        final double kcal = (gainLoseRate *  kcalFactorByWeightPref)/7; //total calories / 7 = kcal for each day


        // When today's weight equals the goal weight, neither branch runs and maintenance calories
        // are returned unchanged.
        if(weightToday > goalWeight)          //want to lose weight
            baseCalories -= kcal;
        else if(weightToday < goalWeight)     //want to gain weight
            baseCalories += kcal;

        return baseCalories;
    }


    private void tryExpandCustomEt()
    {
        customEt.setVisibility(View.VISIBLE);
    }
    private void tryCollapseCustomEt()
    {
        customEt.setVisibility(View.GONE);
        Utils.hideKeyboard(customEt);
    }


    // public factory method to create a new instance of SelectWeeklyGoalDialog
    public static SelectWeeklyGoalDialog newInstance(Context context, View.OnClickListener listener)
    {
        // The context and listener are set as plain fields rather than arguments, so they exist
        // only on this instance.
        SelectWeeklyGoalDialog dialogFragment= new SelectWeeklyGoalDialog();

        dialogFragment.setContext(context);
        dialogFragment.setOnOkClickListener(listener);

        return dialogFragment;
    }

}
