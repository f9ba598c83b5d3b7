/*
 * Lets the user pick a drink amount on a seek bar shown in the stored water unit, and hands the
 * amount back to the caller in millilitres. onCreate binds the views, sets up the toolbar with a
 * clear icon as the up button, then seeds the seek bar, label and bottle from the last saved
 * custom amount. The seek bar listener snaps each change to the unit's step and mirrors it into
 * the label and bottle. The add button converts the value back to ml when the unit is fluid
 * ounces, rounds it to 5 ml, saves it as the last custom amount and finishes with RESULT_OK.
 */
package com.tellaRio.iShape.Activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tellaRio.iShape.CustomViews.WaterView.WaterOutlined;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

public class AddDrinkActivity extends LanguageSupportActivity {

    /**
     * Extra key under which the chosen amount, always in ml, is put on the result intent.
     */
    public static final String AMOUNT_ADDED = "AMOUNT_ADDED";
    public static final int DEFAULT_CUSTOM_AMOUNT_ML = 250;
    /**
     * In ml the seek bar moves in 5s and in fluid ounces in 1s; saving always rounds to the ml
     * step.
     */
    private static final int SEEK_BAR_ML_STEP_AMOUNT = 5;
    private static final int SEEK_BAR_FLOZ_STEP_AMOUNT = 1;
    /**
     * Seek bar ceiling in ml; in fluid ounces the ceiling is this value run through
     * convertMlToFloz.
     */
    private static final int MAX_CUSTOM_AMOUNT_ML = 2000;

    Button addDrinkBtn;
    SeekBar seekBar;
    TextView indicatorTv;
    WaterOutlined waterBottle;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_water);
        initViews();
        setupToolBar();

        setupViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closing through the up button finishes without calling setResult, so the caller gets
        // RESULT_CANCELED and no amount.
        if (id == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        waterBottle = findViewById(R.id.waterObject);
        indicatorTv = findViewById(R.id.test);
        seekBar = findViewById(R.id.seekBar);
        addDrinkBtn = findViewById(R.id.addDrink);
        addDrinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDrinkAction();
            }
        });
    }

    private void setupToolBar() {
        toolbar.setTitle(getString(R.string.addDrink));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_colorprimary_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void initLastCustomAmount() {

    }

    private void addDrinkAction() {
        int progress = seekBar.getProgress();
        SharedPreferences mSharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(this);
        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(mSharedPrefs);
        if (waterPreference.equals(WaterPreference.FluidOunce)) {
            // The seek bar holds ounces in that mode, so it is turned back into ml before rounding
            // and saving.
            progress = Utils.convertFlozToMl(progress);
        }
        //adjusting the amount to the stepAmount
        int stepAmount = SEEK_BAR_ML_STEP_AMOUNT;
        // Rounds to the nearest multiple of 5 ml, e.g. 237 gives 237/5 = 47.4, rounds to 47, and
        // saves 235.
        progress = (stepAmount * Math.round((float)progress/stepAmount));

        SharedPreferences.Editor mCalcPrefsEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(this);
        //Saving the last drinking amount, we reversed the amount to ml.
        SharedPreferencesHelper.setLastCustomDrinkAmount(mCalcPrefsEditor, progress);

        // The launching intent is reused as the result carrier instead of building a new one.
        Intent resultIntent = getIntent();
        resultIntent.putExtra(AMOUNT_ADDED, progress);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setupViews() {
        SharedPreferences mSharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(this);
        int lastDrinkAmount = SharedPreferencesHelper.getLastCustomDrinkAmount(mSharedPrefs);
        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(mSharedPrefs);

        // The saved last amount is in ml and is only converted below when the unit is fluid
        // ounces.
        int currentWaterReading = lastDrinkAmount;
        int stepAmount = SEEK_BAR_ML_STEP_AMOUNT;
        int maxWaterMlReading = MAX_CUSTOM_AMOUNT_ML;

        if (waterPreference.equals(WaterPreference.FluidOunce)) {
            stepAmount = SEEK_BAR_FLOZ_STEP_AMOUNT;
            currentWaterReading = Utils.convertMlToFloz(currentWaterReading);
            maxWaterMlReading = Utils.convertMlToFloz(MAX_CUSTOM_AMOUNT_ML);
        }

        String[] waterArrayShort = getResources().getStringArray(R.array.water_options_short);
        // The unit label is picked by the enum's ordinal, so the string array must list units in
        // the same order as WaterPreference.
        final String currentWaterUnit = waterArrayShort[waterPreference.ordinal()];

        indicatorTv.setText(currentWaterReading + " " + currentWaterUnit);
        waterBottle.setProgress(currentWaterReading);
        waterBottle.setGoal(maxWaterMlReading);

        // The max is set before the progress; otherwise a stored amount above the seek bar's old
        // max, such as 250, would be clamped to it.
        seekBar.setMax(maxWaterMlReading);
        seekBar.setProgress(currentWaterReading);
        // A final copy is needed so the anonymous listener can read the step chosen above.
        final int finalStepAmount = stepAmount;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //Step amount calculation.
                progress = (finalStepAmount * Math.round((float)progress/finalStepAmount));
                // Snaps the raw value to the step, e.g. 253 ml gives 50.6, rounds to 51, becomes
                // 255; the nested change this triggers rounds 255 to itself, so it settles after
                // one extra pass.
                seekBar.setProgress(progress);
                waterBottle.setProgress(progress);
                indicatorTv.setText(progress + " " + currentWaterUnit);

                LogUtils.d("Test", "progress changed to: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
