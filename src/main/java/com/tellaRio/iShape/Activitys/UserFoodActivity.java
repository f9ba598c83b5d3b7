/*
 * Collects a food's name, amount, unit, macro basis and nutrient values, checks them, and writes
 * them to the user-created foods database before finishing with a result intent. onCreate binds
 * the views and input filters. It then pre-fills the form from the intent's food extra, or from
 * the stored unit preference, and last takes a snapshot of every field so the close and back
 * actions can tell whether anything changed. The unit text view drives the macro-basis spinner:
 * each text change rebuilds the spinner, and a choice from the unit dialog also reselects its
 * entry. Saving passes through positiveButtonAction, handleCreateFood and getFoodFromActivity,
 * which turns the form into a Food and inserts or updates it depending on the CLASS_EXTRA caller
 * tag.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.tellaRio.iShape.Adapters.MealDrawerAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.CustomViews.DynamicWidthSpinner;
import com.tellaRio.iShape.CustomViews.StartLabelEditText;
import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Dialogs.DontShowThisAgainDialog;
import com.tellaRio.iShape.Dialogs.MultipleChoiceMaterialDialog;
import com.tellaRio.iShape.Dialogs.SelectMeasurementUnitDialog;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.Other.MinMaxInputFilter;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.DialogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Arrays;
import java.util.List;

// This activity creates new foods (from a meal or with no meal) and edits existing user foods.

public class UserFoodActivity extends LanguageSupportActivity implements SelectMeasurementUnitDialog.IOnDialogFinished {

    /**
     * Used as the fragment tag when the empty-macros warning dialog is shown.
     */
    private static final String TAG = "NewFileFoodActivity";

    /**
     * Intent key for the caller's tag: SelectFoodActivity.TAG means editing, and
     * MealDrawerAdapter.TAG forces the serving unit onto the incoming food.
     */
    public static final String CLASS_EXTRA = "CLASS_EXTRA";
    // null when a new food is created with no meal
    public static final String SELECTED_FOOD_EXTRA = "SELECTED_FOOD_EXTRA";

    /**
     * Result keys: CREATED_FOOD carries the Food returned by the database insert, UPDATED_FOOD the
     * edited Food as it was sent to the update.
     */
    public static final String CREATED_FOOD = "CREATED_FOOD";
    public static final String UPDATED_FOOD = "UPDATED_FOOD";

    /**
     * Preference key that records whether the user asked not to see the empty protein,
     * carbohydrate or fat warning again.
     */
    private static final String MACROS_EMPTY = "MACROS_EMPTY_DONT_SHOW_AGAIN_SHOT";

    /**
     * Picks what the nutrient values refer to; its entries are rebuilt every time the unit text
     * changes.
     */
    DynamicWidthSpinner macroValuesForSpinner;

    Toolbar toolbar;

    EditText foodNameEt;
    /**
     * Each InitialValue string holds its field's text right after pre-filling, and showExitPrompt
     * compares the current text against it.
     */
    String foodNameInitialValue;

    EditText servingAmountEt;
    String servingAmountInitialValue;
    TextView currentMeasurementUnitTv;
    String measurementUnitInitialValue;

    StartLabelEditText caloriesLet;
    String caloriesInitialValue;

    StartLabelEditText proteinLet;
    String proteinInitialValue;

    StartLabelEditText carbohydratesLet;
    String carbohydratesInitialValue;

    StartLabelEditText fatsLet;
    String fatsInitialValue;

    StartLabelEditText sugarsLet;
    String sugarsInitialValue;

    StartLabelEditText fiberLet;
    String fiberInitialValue;

    StartLabelEditText saturatedFatsLet;
    String saturatedFatsInitialValue;

    StartLabelEditText transFatLet;
    String transFatInitialValue;

    StartLabelEditText cholesterolLet;
    String cholesterolInitialValue;

    StartLabelEditText sodiumLet;
    String sodiumInitialValue;

    CheckBox autoCalcCb;

    // Extras
    String classTag;
    /**
     * Food passed in by the caller; null means a food from scratch, otherwise its values pre-fill
     * the form and, when editing, its id is kept for the update.
     */
    Food foodExtra;
    int foodRecyclerPos;
    boolean populateMvf = true;

    /**
     * Unit written over the unit of a food that arrives with the MealDrawerAdapter tag.
     */
    private final MeasurementUnit DEFAULT_UNIT_FOR_SAVE_AS_MEAL = MeasurementUnit.SERVING;
    /**
     * Latest text of the unit view, set by its TextWatcher; getFoodFromActivity may rewrite it to
     * an enum name before it goes into the Food.
     */
    private String selectedMeasurementUnit;

    /**
     * The order matters: init must bind the views before tryLoadFoodValues fills them, and
     * setInitialValues must run last so the snapshot holds the pre-filled text rather than empty
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_food);
        init();
        tryLoadFoodValues();
        setInitialValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nff_menu, menu);
        return true;
    }

    /**
     * Both the save item and the toolbar's home (clear) button are handled here and return false;
     * any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.positive_nff) {
            positiveButtonAction();
            return false;

        } else if (id == android.R.id.home) {
            negativeButtonAction();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back runs the same unsaved-changes check as the close button instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        negativeButtonAction();
    }

    /**
     * The title starts as the create text; tryLoadFoodValues swaps in the edit title when editing.
     */
    private void setupToolBar(){

        // Set a toolbar to replace the action bar.

        toolbar = findViewById(R.id.toolbar_nff);

        toolbar.setTitle(getString(R.string.createFood));

        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_colorprimary_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Binds the views, gives focus and the soft keyboard to the name field, hooks up both unit
     * controls and installs the input filters; it runs before any values are loaded.
     */
    private void init() {

        setupToolBar();

        foodNameEt = findViewById(R.id.food_name_et);
        foodNameEt.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        servingAmountEt = findViewById(R.id.serving_et);
        caloriesLet = findViewById(R.id.calories_let);
        proteinLet = findViewById(R.id.protein_let);
        carbohydratesLet = findViewById(R.id.carbohydrates_let);
        fatsLet = findViewById(R.id.fats_let);
        sugarsLet = findViewById(R.id.sugars_let);
        fiberLet = findViewById(R.id.fiber_let);
        saturatedFatsLet = findViewById(R.id.saturated_fats_let);
        transFatLet = findViewById(R.id.trans_fats_let);
        cholesterolLet = findViewById(R.id.cholesterol_let);
        sodiumLet = findViewById(R.id.sodium_let);

        macroValuesForSpinner = findViewById(R.id.macroValuesForSpinner);

        currentMeasurementUnitTv = findViewById(R.id.current_measurement_unit_tv);

        ImageButton showMeasurementOptionsBtn = findViewById(R.id.show_measurements_options_btn);
        // Tapping the unit text plays the arrow button's ripple as if it were pressed, then opens
        // the same dialog the button opens.
        currentMeasurementUnitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRippleAnimation(showMeasurementOptionsBtn);
                showMeasurementOptionsDialog();
            }
        });

        // remember what measurement user selected
        currentMeasurementUnitTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every text change, including the setText calls in tryLoadFoodValues and
            // dialogFinished, so the spinner already matches the unit when those callers pick a
            // selection.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String unit = s.toString();
                selectedMeasurementUnit = unit;
                boolean isServingBased = MeasurementUnit.isLocaleUnitServingBased(unit, getResources());
                populateMvfSpinner(isServingBased);
                currentMeasurementUnitTv.setTextColor(getResources().getColor(R.color.almostBlack));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        showMeasurementOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeasurementOptionsDialog();
            }
        });

        // set min max input filters

        servingAmountEt.setFilters(new InputFilter[] {
                new DecimalDigitsInputFilter(4,2, 9999.99),
                new MinMaxInputFilter(1.0, 9999.99) });

        // The serving field (above) allows 1.0 to 9999.99. Calories and sodium share its 9999.99
        // cap, and the other nutrients are capped at 999.99.
        caloriesLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(4,2, 9999.99)});
        proteinLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        carbohydratesLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        fatsLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        sugarsLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        fiberLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        saturatedFatsLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        transFatLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        cholesterolLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2, 999.99)});
        sodiumLet.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(4,2, 9999.99)});
    }

    /**
     * A serving-based unit allows only the serving basis, so the spinner gets one entry; other
     * units get the full localized MacroValuesFor list. Replacing the adapter puts the selection
     * back on the first entry, so callers reselect afterwards.
     */
    private void populateMvfSpinner(boolean fromUnitServing) {

        String[] list;

        if (fromUnitServing) {
            list = new String[] {getString(MacroValuesFor.SERVING.getResId())};
        }
        else {
            list = MacroValuesFor.getLocaleArray(getResources());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserFoodActivity.this, R.layout.support_simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item );
        macroValuesForSpinner.setAdapter(adapter);
    }

    /**
     * Passes the current unit text to the dialog, which reports its result back through
     * dialogFinished on this activity.
     */
    private void showMeasurementOptionsDialog() {
        SelectMeasurementUnitDialog dialog = SelectMeasurementUnitDialog.newInstance(UserFoodActivity.this, currentMeasurementUnitTv.getText().toString(), this);
        dialog.show(getSupportFragmentManager(), SelectMeasurementUnitDialog.class.getSimpleName());
    }

    /**
     * Simulates a tap: sets the pressed and enabled states on a ripple background, then clears
     * them 200 ms later through a Handler on the calling thread. Backgrounds that are not a
     * RippleDrawable are left alone.
     */
    public static void forceRippleAnimation(View view) {
        Drawable background = view.getBackground();
        if (background instanceof RippleDrawable) {
            final RippleDrawable backgroundCopy = (RippleDrawable) background;
            backgroundCopy.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundCopy.setState(new int[]{});
                }
            }, 200);
        }
    }

    /**
     * Stores the text exactly as shown, so a field counts as unchanged only while its text matches
     * character for character.
     */
    private void setInitialValues() {

        foodNameInitialValue = foodNameEt.getText().toString();
        servingAmountInitialValue = servingAmountEt.getText().toString();
        measurementUnitInitialValue = currentMeasurementUnitTv.getText().toString();
        caloriesInitialValue = caloriesLet.getText().toString();
        proteinInitialValue = proteinLet.getText().toString();
        carbohydratesInitialValue = carbohydratesLet.getText().toString();
        fatsInitialValue = fatsLet.getText().toString();
        sugarsInitialValue = sugarsLet.getText().toString();
        fiberInitialValue = fiberLet.getText().toString();
        saturatedFatsInitialValue = saturatedFatsLet.getText().toString();
        transFatInitialValue = transFatLet.getText().toString();
        cholesterolInitialValue = cholesterolLet.getText().toString();
        sodiumInitialValue = sodiumLet.getText().toString();
    }

    /**
     * Editing means the caller tagged itself as SelectFoodActivity; any other tag or a missing
     * tag, including the meal drawer's, means creating.
     */
    private boolean isEditingFood() {

        if (classTag == null) return false;

        return classTag.equals(SelectFoodActivity.TAG);
    }

    private void tryLoadFoodValues() {


        foodExtra = (Food) getIntent().getSerializableExtra(SELECTED_FOOD_EXTRA);     // will be null if user created new food with no meal
        classTag = getIntent().getStringExtra(CLASS_EXTRA);

        if (foodExtra != null) {

            foodNameEt.setText(foodExtra.getName());

            populateMvf = false;

            if (isEditingFood()) {

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.editFood));
                }

            } else if (classTag.equals(MealDrawerAdapter.TAG)) {
                // A food from the meal drawer is stored with the serving unit, whatever unit it
                // arrived with.
                foodExtra.setMeasurementUnit(DEFAULT_UNIT_FOR_SAVE_AS_MEAL.name());
            }

            // Turns a stored enum name, for example GRAMS, into its localized label; if the stored
            // unit matches no enum name, the raw string is shown as it is.
            int measurementUnitResId = -1;
            for (MeasurementUnit unit : MeasurementUnit.values()) {
                if (foodExtra.getMeasurementUnit().equals(unit.name())) {
                    measurementUnitResId = unit.getResId();
                }
            }

            String measurementUnitToSet = foodExtra.getMeasurementUnit();
            if (measurementUnitResId != -1) {
                measurementUnitToSet = getString(measurementUnitResId);
            }

            currentMeasurementUnitTv.setText(measurementUnitToSet);
            // The food's macro basis is matched by its localized text against the spinner list
            // that the setText call above has just rebuilt for this unit.
            String localeString = MacroValuesFor.getLocaleString(foodExtra.getMacroValuesFor(), getResources());
            int spinnerIndex = macroValuesForSpinner.getIndex(localeString);

            macroValuesForSpinner.setSelection(spinnerIndex);
            servingAmountEt.setText(String.valueOf(foodExtra.getAmount()));
            caloriesLet.setText(String.valueOf(foodExtra.getCalories()));
            proteinLet.setText(String.valueOf(foodExtra.getProtein()));
            carbohydratesLet.setText(String.valueOf(foodExtra.getCarbohydrates()));
            fatsLet.setText(String.valueOf(foodExtra.getFats()));
            sugarsLet.setText(String.valueOf(foodExtra.getSugars()));
            fiberLet.setText(String.valueOf(foodExtra.getFiber()));
            saturatedFatsLet.setText(String.valueOf(foodExtra.getSaturatedFats()));
            transFatLet.setText(String.valueOf(foodExtra.getTransFats()));
            cholesterolLet.setText(String.valueOf(foodExtra.getCholesterol()));
            sodiumLet.setText(String.valueOf(foodExtra.getSodium()));

        } else { // default unit for create new food with no meal

            // A food from scratch starts with the unit from the user's preferences, while the
            // amount and nutrient fields stay empty.
            SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(this);
            MeasurementUnit defaultUnitPref = SharedPreferencesHelper.getMeasurementUnitPreference(sharedPrefs);
            int defaultUnitResId = defaultUnitPref.getResId();
            currentMeasurementUnitTv.setText(getString(defaultUnitResId));
        }
    }

    /**
     * With unsaved changes, an exit confirmation opens instead, with different text for editing
     * and creating; leaving with no changes runs the small ad action and finishes.
     */
    private void negativeButtonAction(){

        if (showExitPrompt())
        {
            int alertTextResource = R.string.exit_alert_new_food;

            if (isEditingFood()) {
                alertTextResource = R.string.exit_alert_existing_food;
            }

            DialogUtils.createExitDialog(this, getResources().getString(alertTextResource));
        }
        else {
            AdsUtils.getInstance().doSmallAdAction(this);
            finish();
        }
    }

    /**
     * Name and calories are the only fields this check requires.
     */
    private boolean canSave() {

        return Utils.canParseEditText(foodNameEt.getText().toString()) &&
                Utils.canParseEditText(caloriesLet.getText().toString());
    }

    /**
     * True when any of protein, carbohydrates or fats fails to parse; getFoodFromActivity stores
     * those fields as 0 if the user saves anyway.
     */
    private boolean showSomeFieldsEmptyWarning() {

        return !Utils.canParseEditText(proteinLet.getText().toString())  ||
                !Utils.canParseEditText(carbohydratesLet.getText().toString())  ||
                !Utils.canParseEditText(fatsLet.getText().toString());
    }

    /**
     * Compares text, not numbers, so a field changed from 5 to 5.0 counts as a change, and typing
     * the original text back removes the prompt again.
     */
    private boolean showExitPrompt(){

        return !foodNameInitialValue.equals(foodNameEt.getText().toString()) ||
                !servingAmountInitialValue.equals(servingAmountEt.getText().toString()) ||
                !measurementUnitInitialValue.equals(currentMeasurementUnitTv.getText().toString()) ||
                !caloriesInitialValue.equals(caloriesLet.getText().toString()) ||
                !proteinInitialValue.equals(proteinLet.getText().toString()) ||
                !carbohydratesInitialValue.equals(carbohydratesLet.getText().toString()) ||
                !fatsInitialValue.equals(fatsLet.getText().toString()) ||
                !sugarsInitialValue.equals(sugarsLet.getText().toString()) ||
                !fiberInitialValue.equals(fiberLet.getText().toString()) ||
                !saturatedFatsInitialValue.equals(saturatedFatsLet.getText().toString()) ||
                !transFatInitialValue.equals(transFatLet.getText().toString()) ||
                !cholesterolInitialValue.equals(cholesterolLet.getText().toString()) ||
                !sodiumInitialValue.equals(sodiumLet.getText().toString());
    }

    /**
     * The checks run in order and only the first failure is shown: name, then calories. Amount and
     * unit are checked only when at least one of them is present; when both are missing, the food
     * saves at once with defaults from getFoodFromActivity and the empty-macros warning is
     * skipped.
     */
    private void positiveButtonAction() {

        Resources resources = getResources();

        boolean canSetName = Utils.canParseEditText(foodNameEt.getText().toString());
        boolean canSetCalories = Utils.canParseEditText(caloriesLet.getText());
        boolean canSetServing = Utils.canParseEditText(servingAmountEt.getText().toString());
        boolean unitSelected = selectedMeasurementUnit != null && !selectedMeasurementUnit.isEmpty();

        if (!canSetName)
        {
            Toast.makeText(this, resources.getString(R.string.enter_valid_food_name), Toast.LENGTH_LONG).show();

        } else if (!canSetCalories)
        {
            Toast.makeText(this, resources.getString(R.string.enter_valid_calories), Toast.LENGTH_LONG).show();
        }

        else if (canSetServing || unitSelected){

            if (!canSetServing)
            {
                Toast.makeText(this, resources.getString(R.string.enter_valid_serving_amount), Toast.LENGTH_LONG).show();
            }
            else if (!unitSelected)
            {
                Toast.makeText(this, resources.getString(R.string.enter_valid_measurement_unit), Toast.LENGTH_LONG).show();
            }
            else if (showSomeFieldsEmptyWarning()){

                // The warning appears until the user suppresses it; its finish callback saves
                // whatever items were selected, and once it is suppressed the save happens
                // directly.
                if (!SharedPreferencesHelper.getDontShowThisAgainDialogShot(SharedPreferencesHelper.fetchSharedPrefs(this), MACROS_EMPTY)) {
                    DontShowThisAgainDialog dialog = new DontShowThisAgainDialog(MACROS_EMPTY, getString(R.string.nffMacrosEmpty),
                            new MultipleChoiceMaterialDialog.OnDialogFinish() {
                                @Override
                                public void onFinish(boolean[] selectedItems) {
                                    handleCreateFood();
                                }
                            });
                    dialog.show(getSupportFragmentManager(), TAG);

                } else {
                    handleCreateFood();
                }

            } else {
                handleCreateFood();
            }

        } else {
            handleCreateFood();
        }
    }

    /**
     * The intent extras choose the path: no food extra means a food from scratch, the edit tag
     * means an update, and any other caller with a food creates a new food from it. Logging and
     * the ad action run after the chosen path returns, whether or not a Food was built.
     */
    private void handleCreateFood() {

        if (foodExtra == null) {
            // new food with no meal
            createNewUserFood();
            App.logCreateUserFoodEvent(App.CreateFoodSaveType.created_from_scratch);

        }
        else if (isEditingFood()) {
            // editing existing food
            editUserFood();
            App.logEvent(App.EDIT_USER_FOOD);
        }
        else {
            // new food with meal
            createNewUserFood();
            App.logCreateUserFoodEvent(App.CreateFoodSaveType.created_from_meal);
        }

        AdsUtils.getInstance().doSingleAdAction(this);
    }

    /**
     * Finishes only when a Food was built; when getFoodFromActivity returns null, the activity
     * stays open.
     */
    private void createNewUserFood() {

        Food selectedFood = getFoodFromActivity(false);

        if (selectedFood != null) {
            insertFoodToDB(selectedFood);
            finish();
        }
    }

    /**
     * Same as creating, except the original id is kept so the update carries the existing food's
     * id.
     */
    private void editUserFood() {

        Food selectedFood = getFoodFromActivity(true);

        if (selectedFood != null) {
            updateFoodInDB(selectedFood);
            finish();
        }
    }

    /**
     * Returns null only when both an amount and a unit are given and the amount is below 1.
     * Otherwise it builds a Food from the form and stores any optional nutrient that fails to
     * parse as 0.
     */
    private Food getFoodFromActivity(boolean isExistingNff) {

        // handle servings and measurement units

        int selectedUnitPosition;

        // The spinner text is looked up in the full localized list, so its position indexes
        // straight into MacroValuesFor.values(); this relies on that list following the enum
        // order.
        String selectedUnitFromSpinner = macroValuesForSpinner.getSelectedItem().toString();
        int selectedPositionFromMvf = Arrays.asList(MacroValuesFor.getLocaleArray(getResources())).indexOf(selectedUnitFromSpinner);
        MacroValuesFor macroValuesFor = MacroValuesFor.values()[selectedPositionFromMvf];

        String servingAmountString = servingAmountEt.getText().toString();
        boolean hasAmount = Utils.canParseEditText(servingAmountString);
        boolean hasUnit = selectedMeasurementUnit != null && !selectedMeasurementUnit.isEmpty();

        double amountValue;

        // Three cases: amount and unit, neither, or only one of them. positiveButtonAction stops
        // the only-one case with a message first, so the amount of 0 is only a fallback.
        if (hasAmount && hasUnit) {

            // An amount under 1 rejects the whole save; MinMaxInputFilter also limits the field
            // while the user types.
            if (!(Double.parseDouble(servingAmountEt.getText().toString()) >= 1)) return null;

            amountValue = Double.parseDouble(servingAmountString);

            // match the selected unit against the locale unit names
            List<String> localeArray = Arrays.asList(MeasurementUnit.getLocaleArray(getResources()));
            // A localized label is matched by position: the serving label stays as its localized
            // text, and any other label becomes its enum name, so a grams label is stored as
            // GRAMS.
            selectedUnitPosition = localeArray.indexOf(selectedMeasurementUnit);

            if (selectedUnitPosition != -1) {

                if (selectedUnitPosition == MeasurementUnit.SERVING.ordinal()) {
                    // unit selected was 'serving(s)', therefore we already have the amountValue
                } else {
                    MeasurementUnit currentUnit = MeasurementUnit.values()[selectedUnitPosition];
                    // selected unit was not serving, therefore set selectedMeasurementUnit as measurement unit selected (eg ml, g, etc)
                    selectedMeasurementUnit = currentUnit.name();
                }

            } else {

                // not a locale name, so try matching the unit's enum name (serving excluded)
                for (MeasurementUnit currentUnit : MeasurementUnit.values()) {

                    // Text that is already an enum name, such as one loaded from a stored food, is
                    // set to the enum's exact case; SERVING is excluded, and text that matches
                    // nothing is stored unchanged.
                    if (selectedMeasurementUnit.equalsIgnoreCase(currentUnit.name()) && !selectedMeasurementUnit.equalsIgnoreCase(MeasurementUnit.SERVING.name())) {
                        selectedMeasurementUnit = currentUnit.name();
                    }
                }
            }

        } else if (!hasUnit && !hasAmount) {

            // With no amount and no unit, a per-100-grams basis defaults to AddFoodActivity's
            // grams amount in GRAMS, and any other basis to its serving amount in SERVING.
            if (macroValuesFor.equals(MacroValuesFor.HUNDRED_GRAMS)) {
                amountValue = AddFoodActivity.DEFAULT_GRAMS_VALUE;
                selectedMeasurementUnit = MeasurementUnit.GRAMS.name();
            } else {
                amountValue = AddFoodActivity.DEFAULT_SERVING_VALUE;
                selectedMeasurementUnit = MeasurementUnit.SERVING.name();
            }

        } else {
            amountValue = 0;
        }

        String foodName = foodNameEt.getText().toString();
        // Parsed without a guard because positiveButtonAction reaches the save only after the
        // calories text has passed canParseEditText.
        double foodCalories = Double.parseDouble(caloriesLet.getText().toString());

        double foodProtein = 0;
        if (Utils.canParseEditText(proteinLet.getText().toString())) {
            foodProtein = Double.parseDouble(proteinLet.getText().toString());
        }

        double foodCarbohydrates = 0;
        if (Utils.canParseEditText(carbohydratesLet.getText().toString())) {
            foodCarbohydrates = Double.parseDouble(carbohydratesLet.getText().toString());
        }

        double foodFats = 0;
        if (Utils.canParseEditText(fatsLet.getText().toString())) {
            foodFats = Double.parseDouble(fatsLet.getText().toString());
        }

        double foodSugars = 0;
        if (Utils.canParseEditText(sugarsLet.getText().toString())) {
            foodSugars = Double.parseDouble(sugarsLet.getText().toString());
        }

        double foodFiber = 0;
        if (Utils.canParseEditText(fiberLet.getText().toString())) {
            foodFiber = Double.parseDouble(fiberLet.getText().toString());
        }

        double foodSaturatedFats = 0;
        if (Utils.canParseEditText(saturatedFatsLet.getText().toString())) {
            foodSaturatedFats = Double.parseDouble(saturatedFatsLet.getText().toString());
        }

        double foodTransFats = 0;
        if (Utils.canParseEditText(transFatLet.getText().toString())) {
            foodTransFats = Double.parseDouble(transFatLet.getText().toString());
        }

        double foodCholesterol = 0;
        if (Utils.canParseEditText(cholesterolLet.getText().toString())) {
            foodCholesterol = Double.parseDouble(cholesterolLet.getText().toString());
        }

        double foodSodium = 0;
        if (Utils.canParseEditText(sodiumLet.getText().toString())) {
            foodSodium = Double.parseDouble(sodiumLet.getText().toString());
        }

        // New foods get Food.INVALID_FOOD_ID; only when isExistingNff is true is the id copied
        // from foodExtra, which must then be non-null.
        int id = Food.INVALID_FOOD_ID;
        if (isExistingNff) {
            id = foodExtra.getId();
        }

        return new Food(foodName, foodCalories, foodProtein, foodCarbohydrates, foodFats, foodSugars,
                foodFiber, foodSaturatedFats, foodTransFats, foodCholesterol, foodSodium, amountValue, selectedMeasurementUnit, macroValuesFor,
                id, Food.DBType.USER_CREATED_FOODS_DB);
    }

    /**
     * The Food returned by the insert, not the one passed in, goes back under CREATED_FOOD on the
     * intent that started this activity; createNewUserFood finishes afterwards.
     */
    private void insertFoodToDB(Food selectedFood) {

        Resources resources = getResources();
        String foodName = selectedFood.getName();
        Food resultFood = FoodsDBHelper.insertUserCreatedFood(selectedFood);

        Intent intent = getIntent();
        intent.putExtra(CREATED_FOOD, resultFood);
        setResult(Activity.RESULT_OK, intent);

        Toast.makeText(this, resources.getString(R.string.createdFood_nff, foodName), Toast.LENGTH_LONG).show();
    }

    /**
     * Sends back the edited Food itself, which carries the original id, under UPDATED_FOOD.
     */
    private void updateFoodInDB(Food foodUpdate) {

        Resources resources = getResources();
        String foodName = foodUpdate.getName();

        FoodsDBHelper.updateUserCreatedFood(foodUpdate);

        Intent intent = getIntent();
        intent.putExtra(UserFoodActivity.UPDATED_FOOD, foodUpdate);
        setResult(Activity.RESULT_OK, intent);

        Toast.makeText(this, foodName + " " + resources.getString(R.string.updateFood_nff), Toast.LENGTH_LONG).show();
    }

    /**
     * Null means no unit was picked, and nothing changes. Otherwise the new unit text rebuilds the
     * spinner, and then a basis is chosen: serving-based units take the first entry, and other
     * known units keep the previous basis when editing. When creating, decimal units get serving
     * and the rest get per-100-grams; unknown units keep the first entry left after the rebuild.
     */
    @Override
    public void dialogFinished(String selectedItem) {

        if (selectedItem != null) {

            // Read before setText, because that text change replaces the spinner adapter and loses
            // the current selection.
            String currentMvf = macroValuesForSpinner.getSelectedItem().toString();
            currentMeasurementUnitTv.setText(selectedItem);
            boolean isServingBased = MeasurementUnit.isLocaleUnitServingBased(selectedItem, getResources());

            if (isServingBased) {
                macroValuesForSpinner.setSelection(0);
            } else {
                MeasurementUnit measurementUnitEnum = MeasurementUnit.tryConvertLocaleToUnit(selectedItem, getResources());

                if (measurementUnitEnum != null) {
                    if (isEditingFood()) {
                        macroValuesForSpinner.setSelection(macroValuesForSpinner.getIndex(currentMvf));
                    } else {
                        MacroValuesFor mvf = measurementUnitEnum.isDecimal() ? MacroValuesFor.SERVING : MacroValuesFor.HUNDRED_GRAMS;
                        // Selecting by ordinal works because a unit that is not serving-based gets
                        // the full list in enum order.
                        macroValuesForSpinner.setSelection(mvf.ordinal());
                    }
                }
            }
        }
    }
}
