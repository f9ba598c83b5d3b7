/*
 * Collects the user's current and goal body weight during setup, with a spinner that switches
 * units between kilograms and pounds. Each edit is parsed and copied into SetupActivity's static
 * weight and weightGoal fields, and SetupActivity.weight_preference tracks the chosen unit.
 * Switching units converts both entered values, rewrites them and swaps the input filters for the
 * new unit's digit limits and maximum. The host validates the page through canAdvance,
 * meetsMinWeight and isMaintenance, which read the field texts directly rather than the static
 * values.
 */
package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DecimalFormat;

public class WeightFragment extends Fragment {

    public static WeightFragment newInstance(){
        return new WeightFragment();
    }

    EditText weightEt;
    EditText weightGoalEt;
    /**
     * Minimum accepted weights per unit, checked only by meetsMinWeight; for example 34.9 with kg
     * selected fails, and 80 with lbs selected passes.
     */
    public static final double MIN_KG_WEIGHT = 35;
    public static final double MIN_LBS_WEIGHT = 80;
    /**
     * The two maximums describe the same limit, since 1400 lbs × 0.45359237 ≈ 635.03 kg; the one
     * for the active unit is passed to DecimalDigitsInputFilter as its cap.
     */
    public static double MAX_KG_WEIGHT = 635.03;
    public static double MAX_LBS_WEIGHT = 1400;
    public static double LBS_TO_KG = 0.45359237;
    /**
     * Digit limits for the input filters: kg allows up to 3 integer digits and lbs up to 4,
     * because 1400 needs four; both units reuse the kg limit of 2 fractional digits.
     */
    public static int MAX_DIGITS_BEFORE_DOT_KG  = 3;
    public static int MAX_DIGITS_BEFORE_DOT_LBS  = 4;
    public static int MAX_DIGITS_AFTER_DOT_KG  = 2;
    /**
     * Set to true on every spinner selection callback and never reset in this class.
     */
    public boolean hasChangedPreference;
    Spinner spinner;

    public WeightFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_setup_weight, container, false);

        weightEt = rootView.findViewById(R.id.et_fws);
        weightEt.requestFocus();
        // Both fields start with kilogram limits, matching the kg preference set below;
        // onSpinnerItemSelected replaces these filters when the unit changes.
        weightEt.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_KG,MAX_DIGITS_AFTER_DOT_KG,MAX_KG_WEIGHT)});

        weightGoalEt = rootView.findViewById(R.id.etGoal_fws);
        weightGoalEt.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_KG, MAX_DIGITS_AFTER_DOT_KG, MAX_KG_WEIGHT)
        });

        setupTextwatchers();

        // setupSpinner reads mContext, which onAttach assigns; the fragment lifecycle attaches
        // before it creates the view, so the context is set by this point.
        setupSpinner(rootView);

        // Resets the shared unit to kg each time the view is built, in line with the kg filters
        // applied above.
        SetupActivity.weight_preference = WeightPreference.kg;


        return rootView;
    }

    private void setupTextwatchers() {
        weightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is parsed, so clearing the field leaves the last parsed
                // value in SetupActivity.weight; text that Double.parseDouble rejects is caught
                // and logged, which also keeps the old value.
                try {
                    if (!weightEt.getText().toString().isEmpty()) {
                        SetupActivity.weight = Double.parseDouble(weightEt.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        weightGoalEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the current-weight watcher: empty text keeps the previous
                // SetupActivity.weightGoal, and unparseable text is logged and ignored.
                try {
                    if (!weightGoalEt.getText().toString().isEmpty()) {
                        SetupActivity.weightGoal = Double.parseDouble(weightGoalEt.getText().toString());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Captured in onAttach and used by setupSpinner to build the adapter and read the string
     * array.
     */
    private Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void setupSpinner(View rootView) {
        spinner = rootView.findViewById(R.id.weightSpinner_pf);
        // Item positions are later compared with WeightPreference ordinals, so the order of
        // entries in weight_options_short must match the enum order; the closed spinner and its
        // drop-down rows share the same centered layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                R.layout.view_centered_spinner,
                mContext.getResources().getStringArray(R.array.weight_options_short));

        adapter.setDropDownViewResource(R.layout.view_centered_spinner);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onSpinnerItemSelected(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void onSpinnerItemSelected(int i) {
            // Empty fields are taken as 0, and they stay empty afterwards because the setText
            // calls below skip them.
            double weightVal = weightEt.getText().toString().isEmpty() ? 0 :
                    Double.parseDouble(weightEt.getText().toString());
            double weightGoalVal = weightGoalEt.getText().toString().isEmpty() ? 0 :
                    Double.parseDouble(weightGoalEt.getText().toString());
            DecimalFormat decimalFormat = FoodUtils.getTwoPointDecimalFormat();

            // Selecting kg multiplies the current values, for example 180 × 0.45359237 =
            // 81.6466266. Selecting lbs divides, for example 80 ÷ 0.45359237 ≈ 176.37. Filters are
            // swapped before setText so the new text is checked against the new unit's limits: 635
            // kg becomes about 1400 lbs, which needs the four-digit lbs filter.
            if (i == WeightPreference.kg.ordinal()) {
                //to kg
                weightVal *= LBS_TO_KG;
                weightGoalVal *= LBS_TO_KG;
                weightEt.setFilters(new InputFilter[]{
                        new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_KG,MAX_DIGITS_AFTER_DOT_KG,MAX_KG_WEIGHT)});
                weightGoalEt.setFilters(new InputFilter[]{
                        new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_KG,MAX_DIGITS_AFTER_DOT_KG,MAX_KG_WEIGHT)});
                SetupActivity.weight_preference = WeightPreference.kg;
            } else if (i == WeightPreference.lbs.ordinal()) {
                //to lbs
                weightVal /= LBS_TO_KG;
                weightGoalVal /= LBS_TO_KG;
                weightEt.setFilters(new InputFilter[]{
                        new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_LBS,MAX_DIGITS_AFTER_DOT_KG,MAX_LBS_WEIGHT)});
                weightGoalEt.setFilters(new InputFilter[]{
                        new DecimalDigitsInputFilter(MAX_DIGITS_BEFORE_DOT_LBS,MAX_DIGITS_AFTER_DOT_KG,MAX_LBS_WEIGHT)});
                SetupActivity.weight_preference = WeightPreference.lbs;
            }

            // setText runs the text watchers, so SetupActivity.weight and weightGoal are updated
            // to the converted values as well.
            if (!weightEt.getText().toString().isEmpty()) {
                weightEt.setText(decimalFormat.format(weightVal));
            }

            if (!weightGoalEt.getText().toString().isEmpty()) {
                weightGoalEt.setText(decimalFormat.format(weightGoalVal));
            }
        hasChangedPreference = true;
    }

    /**
     * True only when both fields pass Utils.canParseEditText; isMaintenance relies on this check
     * before it parses both fields.
     */
    public boolean canAdvance(){
        return Utils.canParseEditText(weightEt.getText().toString()) && Utils.canParseEditText(weightGoalEt.getText().toString());
    }

    public boolean meetsMinWeight(){
        double weightVal = Utils.canParseEditText(weightEt.getText().toString()) ? Double.parseDouble(weightEt.getText().toString()):0;
        double weightGoalVal = Utils.canParseEditText(weightGoalEt.getText().toString()) ? Double.parseDouble(weightGoalEt.getText().toString()) : 0;
        // The minimum is chosen from the spinner's current position rather than
        // SetupActivity.weight_preference; an unparseable field counts as 0 and so fails.
        double compareVal = spinner.getSelectedItemPosition() == WeightPreference.lbs.ordinal() ? MIN_LBS_WEIGHT : MIN_KG_WEIGHT;
        return weightVal >= compareVal && weightGoalVal >= compareVal;
    }

    public boolean isMaintenance(){
        // Maintenance means the goal equals the current weight as parsed doubles, so "70" and
        // "70.0" match but "70" and "70.01" do not.
        return canAdvance() && Double.parseDouble(weightEt.getText().toString()) == Double.parseDouble(weightGoalEt.getText().toString());
    }

}
