/*
 * Shows one food, lets the user choose an amount and a unit, and previews its calories, macros and
 * other nutrition values before saving. On save it either updates an existing meal entry or adds
 * the food to the meal named in the text field, creating that meal when no meal has that name. It
 * then finishes with a result intent carrying the meal id and a sync type. onCreate reads the
 * intent and loads the food's reference data from the database, then wires the number picker, unit
 * spinner, meal name and chart; picker and spinner events re-run updateChart and the amount
 * snippet. The order of setup calls matters, because later steps read fields and views that
 * earlier steps fill.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.tellaRio.iShape.Adapters.AdditionalNutritionValuesAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.CustomViews.AddFoodNumberPicker;
import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Dialogs.SelectMealNameDialog;
import com.tellaRio.iShape.Enums.CallFrom;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.Meal;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Other.ChartColorDataSet;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddFoodActivity extends LanguageSupportActivity {
    /**
     * Intent keys: FOOD_EXTRA carries the serialized Food, CALL_FROM_EXTRA selects edit or add
     * mode, and MEAL_NAME_EXTRA optionally pre-fills the meal name.
     */
    public static final String FOOD_EXTRA = "FoodExtra";
    public static final String CALL_FROM_EXTRA = "CallFromExtra";
    public static final String MEAL_NAME_EXTRA = "MEAL_NAME_EXTRA";
    // indicators of measurement unit options
    public static final int DEFAULT_GRAMS_VALUE = 100;
    public static final int DEFAULT_SERVING_VALUE = 1;
    public static final int MIN_SERVING_VALUE = 1;
    // constants where DB contains issues with null values
    public static final int TRANS_FAT_LESS_THAN_POINT_FIVE = 10001;
    public static final int CHOLESTEROL_LESS_THAN_2_FIVE = 10002;
    public static final int NO_VALUE_STATED_CODE = 10000;
    public static final int MEAL_NAME_MAX_LENGTH = 35;
    private static final String TAG = AddFoodActivity.class.getSimpleName();
    /**
     * Result extras: UPDATE is returned when an entry is edited or a food joins an existing meal;
     * INSERT is returned when a new meal was created for the food.
     */
    public static final String SYNC_TYPE_UPDATE_MEAL = "SYNC_TYPE_UPDATE_MEAL";
    public static final String SYNC_TYPE_INSERT_MEAL = "SYNC_TYPE_INSERT_MEAL";
    public static final String MEAL_SYNC_TYPE = "MEAL_SYNC_TYPE";
    public static final String MEAL_ID = "MEAL_ID";
    public static final String REPLACED_FOOD_EXTRA = "ReplacedFoodExtra";
    public static final String REPLACED_WITH_FOOD_EXTRA = "ReplacedWithFoodExtra";

    /* ---------------------------------------------------------------------------------------------------------------------------------------- */
    CallFrom callFrom;
    /**
     * Comes from the intent and supplies the id, database type, meal id, amount and unit of the
     * entry being added or edited.
     */
    Food clickedFood;
    /**
     * Reference copy loaded from FoodsDBHelper. Its amount, unit and macro basis drive every
     * amount calculation, and its raw values are checked against the no-value codes.
     */
    Food original_food_data;
    ShowcaseView numberPickerShowcase;
    ShowcaseView mealNameShowcase;
    /**
     * The user's preferred unit. Its ordinal indexes the localized unit array, so that array must
     * list units in enum order.
     */
    MeasurementUnit preference;
    String preferenceLocaleStr;
    /**
     * Set once in setupNumberPicker from the reference food's unit; it picks the snippet rules
     * used for the rest of the screen.
     */
    boolean isCustomUnit;
    String suggestedMealName;

    Toolbar toolbar;
    private TextView foodNameTv;
    private TextView amountSnippetTv;
    private Spinner measurementUnitSpinner;
    private AddFoodNumberPicker addFoodNumberPicker;
    PieChart pieChart;
    ChartColorDataSet dataSet;
    ListView additionalNutritionValuesListView;
    AdditionalNutritionValuesAdapter adapter;
    RelativeLayout continueLayout;
    RelativeLayout saveChangesLayout;
    EditText mealNameEt;
    ImageButton showMealsOptionsBtn;
    ImageButton addFood;
    Button saveChangesButton;

    /**
     * Refuses a food whose id is INVALID_FOOD_ID, shows a toast and returns false so the caller
     * knows nothing was opened. No meal name is passed, so initMealName will suggest one.
     */
    public static boolean startActivityInstance(Activity parent, Food clickedFood, CallFrom callFrom) {
        if (clickedFood.getId() == Food.INVALID_FOOD_ID) { // the food couldn't be loaded
            Toast.makeText(parent, parent.getString(R.string.errLoadingFood), Toast.LENGTH_SHORT).show();
            return false;
        }
        final Intent intent = new Intent(parent, AddFoodActivity.class);
        intent.putExtra(FOOD_EXTRA, clickedFood);
        intent.putExtra(CALL_FROM_EXTRA, callFrom);
        parent.startActivityForResult(intent, 999);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time for the elapsed milliseconds logged at the end of onCreate.
        long start = System.nanoTime();
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right_slower_ama, R.anim.slide_out_left_partly_slower_ama);
        setContentView(R.layout.activity_add_food);
        initAds();

        // Localized label of the preferred unit, looked up by enum ordinal; it is used as the unit
        // text in the amount snippet.
        String[] mealIOPref = getResources().getStringArray(R.array.available_food_measurement_units);
        preference = SharedPreferencesHelper.getMeasurementUnitPreference(SharedPreferencesHelper.fetchSharedPrefs(this));
        preferenceLocaleStr = mealIOPref[preference.ordinal()];

        // Must run first: setupNumberPicker reads clickedFood, original_food_data and callFrom.
        recieveIntentExtras();
        initViews();
        setupNumberPicker();
        // Must precede initMealName, because in edit mode it hides continueLayout and initMealName
        // returns early on that.
        setupToolBar();

        initMealName();
        handleMealsOptionsPopup();
        setPositiveButtonsOnClick();

        // The adapter must exist before the first updateChart, which pushes the nutrition map into
        // it.
        adapter = new AdditionalNutritionValuesAdapter(this, new LinkedHashMap<>());
        additionalNutritionValuesListView.setAdapter(adapter);

        // Creates dataSet, which updateChart fills with the real macro slices right after.
        setupPieChart();
        updateChart();

        foodNameTv.setText(clickedFood.getName());
        // Scrolling the picker and typing into it both recompute the chart and the snippet, so the
        // preview always follows the current amount.
        addFoodNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateChart();
                updateAmountSnippetValue();
                LogUtils.d(TAG, "NumberPicker value changed");
            }
        });
        addFoodNumberPicker.setOnManuallyEditedListener(new AddFoodNumberPicker.IOnManuallyEditedListener() {
            @Override
            public void onEdit() {
                updateChart();
                updateAmountSnippetValue();
                LogUtils.d(TAG, "NumberPicker manually edited");
            }
        });
        measurementUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // pass the selected measurement unit to the custom NumberPicker class
                String selectedLocaleString = measurementUnitSpinner.getSelectedItem().toString();
                // Built-in units are stored in the picker by enum name, while custom labels are
                // kept as displayed text. Later checks against enum names such as SERVING
                // therefore match only built-in units.
                MeasurementUnit unit = MeasurementUnit.tryConvertLocaleToUnit(selectedLocaleString, getResources());
                String newUnit;
                if (unit != null) {
                    newUnit = unit.name();
                } else { // a custom unit, keep its displayed name
                    newUnit = selectedLocaleString;
                }
                addFoodNumberPicker.setMeasurementUnit(newUnit);
                // Changing the unit can show or hide the snippet and must recompute its text.
                toggleAmountSnippetVisibility();
                LogUtils.d(TAG, "Spinner item selected");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Writes an initial snippet text; the toggle that follows then either hides it or replaces
        // it with the value for the current unit.
        setupGramsSnippet();
        toggleAmountSnippetVisibility();
        initShowCaseTutorials();
        LogUtils.d("TIMETAG", "Afa onCreate: " + (System.nanoTime() - start) / 1000000);
    }

    public void initAds() {
        setupAd(this.getString(R.string.afa_banner_id), null);
    }

    // initiate the customNumberPicker with previous values
    private void setupNumberPicker() {
        // The picker gets the entry's amount, the reference food and the mode, so it can convert
        // between units for the chosen one.
        addFoodNumberPicker.setClickedFoodAmount(clickedFood.getAmount());
        addFoodNumberPicker.setOriginalFood(original_food_data);
        addFoodNumberPicker.setCallFrom(callFrom);

        // setup default values

        String defaultUnit = MeasurementUnit.GRAMS.name();
        String originalUnit = original_food_data.getMeasurementUnit();
        // Serving-based reference units switch the screen to custom-unit rules: the spinner offers
        // only serving and the food's own unit, and the snippet shows the original unit.
        isCustomUnit = MeasurementUnit.isUnitServingBased(originalUnit);

        // The reference amount is truncated. When it is 1 (an amount from 1 up to under 2), the
        // spinner offers just the original unit; otherwise it adds a serving label. For example,
        // 2.5 "slices" gives {serving, slices}.
        int intServing = (int) Math.floor(original_food_data.getAmount());
        String[] arraySpinner = intServing == 1 ? new String[]{ originalUnit } : new String[]{ getString(MeasurementUnit.SERVING.getResId()), originalUnit };

        if (callFrom.equals(CallFrom.ADD_FOOD)) {
            // the amount isn't 100, or the values are given per serving: default to servings.
            if (original_food_data.getAmount() != 100 || original_food_data.getMacroValuesFor().equals(MacroValuesFor.SERVING)) {
                defaultUnit = MeasurementUnit.SERVING.name();
            } else { // the amount is 100 grams, convert it to the preferred unit if that differs
                if (!originalUnit.equals(preference.name())) {
                    defaultUnit = preference.name(); // for example pref = OUNCES, then the default value will be OUNCES too.
                    // The entry amount is turned into grams and then into the preferred unit. With
                    // preference OUNCES, the picker is seeded with the ounce equivalent instead of
                    // the gram figure.
                    double inGrams = FoodUtils.convertAmountToGrams(clickedFood.getAmount(), clickedFood.getMeasurementUnit(), original_food_data);
                    double prefAmount = FoodUtils.convertGramsToPrefAmount(inGrams, preference.name());
                    addFoodNumberPicker.setClickedFoodAmount(prefAmount);
                }
            }
        } else if (callFrom.equals(CallFrom.EXISTING_FOOD)) { // setup default values if editing item
            // An entry saved in servings needs the serving label even when the reference amount is
            // 1, so that label can be preselected below.
            if (clickedFood.getMeasurementUnit().equals(MeasurementUnit.SERVING.name())) { // create new custom label for servings measurement unit.
                arraySpinner = new String[]{ getString(MeasurementUnit.SERVING.getResId()), originalUnit };
            }
            defaultUnit = clickedFood.getMeasurementUnit();
        }
        // create the adapter
        if (!isCustomUnit) {
            arraySpinner = MeasurementUnit.getLocaleArray(getResources());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, arraySpinner);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        measurementUnitSpinner.setAdapter(adapter);
        addFoodNumberPicker.setMeasurementUnit(defaultUnit);

        // get the default unit's locale string into localUnit
        String localUnit = defaultUnit;
        for (MeasurementUnit unit : MeasurementUnit.values()) {
            if (defaultUnit.equals(unit.name())) {
                localUnit = getString(unit.getResId());
            }
        }

        // Selects the spinner item whose label equals the default unit. If none matches, the
        // spinner keeps its first item.
        for (int i = 0; i < measurementUnitSpinner.getCount(); i++) {
            if (localUnit.equals(measurementUnitSpinner.getItemAtPosition(i))) {
                measurementUnitSpinner.setSelection(i);
            }
        }
    }

    /**
     * Formats the picker amount to two decimals and labels it with the preferred unit name.
     */
    private void setupGramsSnippet() {
        String amountText = FoodUtils.getTwoPointDecimalFormat().format(addFoodNumberPicker.getUnitAmount());
        amountSnippetTv.setText(getResources().getString(R.string.food_adapter_amount, amountText, preferenceLocaleStr));
    }

    /**
     * gets the current NumberPicker's amount and sets it to the TextView
     */
    private void updateAmountSnippetValue() {
        // In custom mode the snippet is filled only for servings: servings times the reference
        // amount, in the original unit. For example, 2 servings of a 1.5 "cups" reference shows 3
        // cups.
        if (isCustomMeasurementUnit()) {
            if (addFoodNumberPicker.getMeasurementUnit().equals(MeasurementUnit.SERVING.name())) {
                String amountText = FoodUtils.getTwoPointDecimalFormat().format(addFoodNumberPicker.getUnitAmount() * original_food_data.getAmount());
                amountSnippetTv.setText(getResources().getString(R.string.food_adapter_amount, amountText, original_food_data.getMeasurementUnit()));
            }
        } else {
            // For built-in units the snippet converts only when the picker unit differs from the
            // preference. Decimal preferences get a two-decimal converted amount; otherwise the
            // picker's gram figure is rounded to a whole number.
            if (!addFoodNumberPicker.getMeasurementUnit().equals(preference.name())) {
                if (preference.isDecimal()) {
                    String amountText = FoodUtils.getTwoPointDecimalFormat().format(addFoodNumberPicker.getAmountInPreference(preference));
                    amountSnippetTv.setText(getResources().getString(R.string.food_adapter_amount, amountText, preferenceLocaleStr));
                } else {
                    long amountInGrams = Math.round(addFoodNumberPicker.calculateGrams());
                    amountSnippetTv.setText(getResources().getString(R.string.food_adapter_integer_amount, amountInGrams, preferenceLocaleStr));
                }
            }
        }
    }

    /**
     * The snippet is visible only when it adds information: servings in custom mode, or any
     * non-preferred unit otherwise. It is refreshed whenever it becomes visible.
     */
    private void toggleAmountSnippetVisibility() {
        if (isCustomMeasurementUnit()) {
            if (addFoodNumberPicker.getMeasurementUnit().equals(MeasurementUnit.SERVING.name())) {
                amountSnippetTv.setVisibility(View.VISIBLE);
                updateAmountSnippetValue();
            } else {
                amountSnippetTv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!addFoodNumberPicker.getMeasurementUnit().equals(preference.name())) {
                amountSnippetTv.setVisibility(View.VISIBLE);
                updateAmountSnippetValue();
            } else {
                amountSnippetTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks to see whether the current measurement unit is a custom one (like "serving/s") compared to (like 'grams/ליטר')
     *
     * @return true if the current measurement unit is a custom one.
     */
    private boolean isCustomMeasurementUnit() {
        return isCustomUnit;
    }

    /**
     * Back behaves like cancel: it runs the small ad action and returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        negativeButtonAction();
    }

    /**
     * Must run before any setup method, because all of them read these view fields.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_afa);
        foodNameTv = findViewById(R.id.foodName_aad);
        measurementUnitSpinner = findViewById(R.id.measurementTypeSpinner);
        addFoodNumberPicker = findViewById(R.id.smartNumberPicker);
        pieChart = findViewById(R.id.macrosChart_aad);
        additionalNutritionValuesListView = findViewById(R.id.additionalNutritionValuesListView);
        amountSnippetTv = findViewById(R.id.gramsSnippet);
        continueLayout = findViewById(R.id.continueLayout);
        mealNameEt = findViewById(R.id.mealName);
        showMealsOptionsBtn = findViewById(R.id.showMealsOptionsButton);
        addFood = findViewById(R.id.addButton);
        saveChangesLayout = findViewById(R.id.saveChangesLayout);
        saveChangesButton = findViewById(R.id.saveChangesButton);
    }

    /**
     * By calling this method we recieve the meal name from an intent extra and set it as the initial text
     * at the correct TextView widget. if the meal name is empty or null we suggest a meal name by the hour
     * of day and the last meal added today, as recorded in the UserStats DB.
     */
    private void initMealName() {
        // In edit mode the meal name row is hidden, so no name is computed or set.
        if (continueLayout.getVisibility() == View.GONE) { return; } // mealName EditText is invisible so why bother calculating.

        String mealNameExtra = getIntent().getStringExtra(MEAL_NAME_EXTRA);
        if (mealNameExtra == null || mealNameExtra.isEmpty()) {
            // no mealName was sent through the intent, prepare for the worst case scenario.
            suggestedMealName = fetchSuggestedMealNameByHour(this, Utils.getHourOfDay());

            // These are written by positiveButtonOnClick on every add, and together they let the
            // suggestion continue the last meal.
            int hourOfLastMealAdded = UserStatsDBHelper.getLastCustomMealHourToday();
            long lastGivenMealId = UserStatsDBHelper.getLastCustomMealIdToday();

            String suggestedMealNameOfLastMealAdded = fetchSuggestedMealNameByHour(this, hourOfLastMealAdded);

            // An id of -1 is handled like having no last meal, and the hour-based suggestion is
            // used directly.
            if (lastGivenMealId != -1) {
                Meal lastGivenMeal = MealsDBHelper.getMeal(lastGivenMealId);
                if (lastGivenMeal != null) {
                    String lastGivenMealName = lastGivenMeal.getMealName();
                    // Example: at 13:00 the suggestion is lunch. If the last meal, custom-named,
                    // was added at 12:30, the same time slot keeps that name; if it was added at
                    // 08:00, the slot changed and lunch is suggested.
                    if (!lastGivenMealName.equals(suggestedMealName)) {
                        if (suggestedMealName.equals(suggestedMealNameOfLastMealAdded)) {
                            mealNameEt.setText(lastGivenMealName); // still the same time slot, keep adding to the last meal
                        } else {
                            mealNameEt.setText(suggestedMealName); // the time slot changed since the last meal, suggest a new one
                        }
                    } else {
                        mealNameEt.setText(suggestedMealName);
                    }
                }
            } else {
                mealNameEt.setText(suggestedMealName);
            }
        } else {
            // A passed-in name skips the cursor, focus and keyboard steps below.
            mealNameEt.setText(mealNameExtra); // we recieved the mealName as an intent extra properly
            return;
        }
        // The cursor goes to the end of the text and the field takes focus. The keyboard is hidden
        // 200 ms later, so focusing does not leave it open.
        mealNameEt.setSelection(mealNameEt.getText().toString().length());
        mealNameEt.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(mealNameEt);
            }
        }, 200);
    }

    /**
     * When the dropdown button is clicked it opens a new dialog, in that
     * dialog we select the name of an existing meal. the name is then updated at mealName EditText
     * note : The user can also cancel the operation, so if the name returns null we leave the text as is.
     */
    private void handleMealsOptionsPopup() {
        showMealsOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMealNameDialog dialog = SelectMealNameDialog.newInstance(AddFoodActivity.this, new SelectMealNameDialog.IOnDialogFinished() {
                    @Override
                    public void dialogFinished(String mealName) {
                        // The dialog reports null on cancel, so the typed name is kept.
                        if (mealName != null) {
                            mealNameEt.setText(mealName);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), SelectMealNameDialog.class.getSimpleName());
            }
        });
    }

    /**
     * Edit mode shows the save-changes button in place of the meal name row and add button.
     */
    private void setupSaveChangesLayout() {
        saveChangesLayout.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
    }

    /**
     * Both buttons share one handler; callFrom, not the button pressed, decides what is saved.
     */
    private void setPositiveButtonsOnClick() {
        addFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButtonOnClick();
            }
        });

        saveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButtonOnClick();
            }
        });
    }

    /**
     * Hour ranges: 0–5 midnight, 6–11 breakfast, 12–15 lunch, 16–17 afternoon, 18–21 dinner, 22–23
     * late night. Any hour outside 0–23 yields an empty string.
     */
    public static String fetchSuggestedMealNameByHour(Context context, int hourOfDay) {
        Resources res = context.getResources();
        return (hourOfDay >= 0 && hourOfDay < 6) ? res.getString(R.string.midNightMealName) :
                (hourOfDay >= 6 && hourOfDay < 12) ? res.getString(R.string.breakFastMealName) :
                        (hourOfDay >= 12 && hourOfDay < 16) ? res.getString(R.string.lunchMealName) :
                                (hourOfDay >= 16 && hourOfDay < 18) ? res.getString(R.string.afternoonMealName) :
                                        (hourOfDay >= 18 && hourOfDay < 22) ? res.getString(R.string.dinnerMealName) :
                                                (hourOfDay >= 22 && hourOfDay <= 23) ? res.getString(R.string.latenightMealName) : "";
    }

    private void recieveIntentExtras () {
        clickedFood = ((Food) getIntent().getSerializableExtra(FOOD_EXTRA));
        callFrom =  (CallFrom) getIntent().getSerializableExtra(CALL_FROM_EXTRA);
        // The reference food is fetched by id and database type ordinal, so the clicked food's own
        // amounts never replace the base values used for scaling.
        original_food_data = FoodsDBHelper.getFood(clickedFood.getId(), clickedFood.getDBType().ordinal()); // get the original food info into the holder
    }

    private void setupToolBar() {
        toolbar.setTitle(getString(R.string.addFood));
        // Edit mode changes the title and swaps the bottom layout before initMealName checks that
        // layout.
        if (callFrom.equals(CallFrom.EXISTING_FOOD)) {
            toolbar.setTitle(getString(R.string.editFood));
            setupSaveChangesLayout();
        }
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_colorprimary_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.afa_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ((item.getItemId())) {
            // The home button, shown as a clear icon, cancels like back and returns false.
            case android.R.id.home:
                negativeButtonAction();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initShowCaseTutorials() {
        // Saved so the picker's focus behaviour can be restored once its tutorial is dismissed.
        final int startFocusability = addFoodNumberPicker.getDescendantFocusability();

        // Hiding the number picker tutorial creates the meal name tutorial and logs the end of the
        // tutorial, so the two run in sequence.
        numberPickerShowcase = Utils.createShowCase(addFoodNumberPicker.getId(), this, SharedPreferencesHelper.TAP_AFD_CENTER_NP_SHOTID, getString(R.string.tiredOfScrolling), getString(R.string.tapTheCenterNumber), new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                mealNameShowcase = Utils.createShowCase(R.id.mealName, AddFoodActivity.this, SharedPreferencesHelper.CUSTOM_MEAL_NAME_SHOTID, getString(R.string.enterMealNameTutorial), "", null);
                App.logEvent(App.ADD_FOOD_TUTORIAL_END);
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) { }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) { addFoodNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);}

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) { }
        });

        View.OnTouchListener numberPickerTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The first touch-down hides the tutorial and restores focusability. Returning
                // false lets the same touch still reach the picker.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && numberPickerShowcase != null && numberPickerShowcase.isShowing()) {
                    numberPickerShowcase.hide();
                    addFoodNumberPicker.setDescendantFocusability(startFocusability);
                }
                return false;
            }
        };
        addFoodNumberPicker.setOnTouchListener(numberPickerTouchListener);

        View.OnTouchListener mealNameTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same dismissal for the meal name tutorial; the touch still reaches the text
                // field.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mealNameShowcase != null && mealNameShowcase.isShowing()) {
                    mealNameShowcase.hide();
                }
                return false;
            }
        };
        mealNameEt.setOnTouchListener(mealNameTouchListener);
    }

    private void setupPieChart() {
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.getDescription().setEnabled(false);
        pieChart.setTransparentCircleRadius(60f);
        pieChart.setCenterTextSize(15f);
        pieChart.getLegend().setEnabled(false); //Hide the legend

        // Placeholder slices give the chart data for its first animation; updateChart replaces
        // them straight after.
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(45, getString(R.string.proteinWord)));
        values.add(new PieEntry(25, getString(R.string.carbohydratesWord)));
        values.add(new PieEntry(30, getString(R.string.fatsWord)));
        dataSet = new ChartColorDataSet(values, "", this);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        PieData pieData = new PieData(dataSet);
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);
        pieChart.setCenterTextTypeface(MainActivity.generalTypeFace);
        pieData.setValueTypeface(MainActivity.generalTypeFace);
        pieData.setValueTypeface(MainActivity.generalTypeFace);

        // The Y animation starts 100 ms later, after updateChart has already put in the real
        // slices.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pieChart.animateY(1000, Easing.EaseInOutCubic);
            }
        }, 100);
    }

    private void updateChart() {
        // Scales the reference food's nutrients to the picker's current amount and unit; every
        // value shown below comes from this result.
        Food singleFood = FoodUtils.calculateMacrosByAmount(addFoodNumberPicker.getUnitAmount(), addFoodNumberPicker.getMeasurementUnit(), original_food_data);

        double calories = singleFood.getCalories();
        double protein = singleFood.getProtein();
        double carbohydrates = singleFood.getCarbohydrates();
        double fats = singleFood.getFats();
        double sugars = singleFood.getSugars();
        double fiber = singleFood.getFiber();
        double saturatedFats = singleFood.getSaturatedFats();
        double transFats = singleFood.getTransFats();
        double cholesterol = singleFood.getCholesterol();
        double sodium = singleFood.getSodium();

        String lessThan0Point5 = getString(R.string.lessThanPointFive);
        String lessThan2point5 = getString(R.string.lessThan2Five);

        // fulfill the additionalItemsHashMap to pass to the additionalItemsAdapter of the ListView.
        String sugarsString = original_food_data.getSugars() == NO_VALUE_STATED_CODE ? "?" : sugars + " " + getString(R.string.gramShort);
        String fiberString = original_food_data.getFiber() == NO_VALUE_STATED_CODE ? "?" : fiber + " " + getString(R.string.gramShort);
        String saturatedFatsString = original_food_data.getSaturatedFats() == NO_VALUE_STATED_CODE ? "?" : saturatedFats + " " + getString(R.string.gramShort);
        String transFatsString = transFats + " " + getString(R.string.gramShort);
        // Trans fat and cholesterol each have two codes: a "less than" string, or "?" when no
        // value is stated.
        if (original_food_data.getTransFats() == TRANS_FAT_LESS_THAN_POINT_FIVE) transFatsString = lessThan0Point5;
        else if (original_food_data.getTransFats() == NO_VALUE_STATED_CODE) transFatsString = "?";
        String cholesterolString = cholesterol + " " + getString(R.string.milligramShort);
        if (original_food_data.getCholesterol() == CHOLESTEROL_LESS_THAN_2_FIVE) cholesterolString = lessThan2point5;
        else if (original_food_data.getCholesterol() == NO_VALUE_STATED_CODE) cholesterolString = "?";
        String sodiumString = original_food_data.getSodium() == NO_VALUE_STATED_CODE ? "?" : sodium + " " + getString(R.string.milligramShort);

        // Insertion order fixes the row order in the list.
        LinkedHashMap<String, String> valuesHashMap = new LinkedHashMap<>();
        valuesHashMap.put(getString(R.string.sugarsWord), sugarsString);
        valuesHashMap.put(getString(R.string.fiberWord), fiberString);
        valuesHashMap.put(getString(R.string.saturatedFatsWord), saturatedFatsString);
        valuesHashMap.put(getString(R.string.transFatsWord), transFatsString);
        valuesHashMap.put(getString(R.string.cholesterolWord), cholesterolString);
        valuesHashMap.put(getString(R.string.sodiumWord), sodiumString);

        adapter.updateHashMap(valuesHashMap);

        // Slices of 0.1 g or less are left out; a food with no fat shows two slices, and one where
        // all three are that small shows none.
        ArrayList<PieEntry> values = new ArrayList<>(); // we add only the values that we can enter to the chart a value to.
        if (protein > 0.1) values.add(new PieEntry((float) protein, getString(R.string.proteinWord)));
        if (carbohydrates > 0.1) values.add(new PieEntry((float) carbohydrates, getString(R.string.carbohydratesWord)));
        if (fats > 0.1) values.add(new PieEntry((float) fats, getString(R.string.fatsWord)));
        dataSet.setValues(values);

        // Calories go in the chart's centre, followed by a localized label.
        pieChart.setCenterText(calories + "\n" + getString(R.string.mealCalorieString));
        pieChart.invalidate();
        pieChart.notifyDataSetChanged();
    }

    private void positiveButtonOnClick() {
        //create the food that we will add
        MealFood mealFood = new MealFood(clickedFood.getId(), clickedFood.getMealId(), addFoodNumberPicker.getUnitAmount(), addFoodNumberPicker.getMeasurementUnit(), clickedFood.getDBType());

        // finish() does not return, so after this branch execution still reaches the ad action at
        // the end.
        if (callFrom.equals(CallFrom.EXISTING_FOOD)) {
            MealFoodsDBHelper.updateMealFood(mealFood);
            Toast.makeText(this, getResources().getString(R.string.itemModified), Toast.LENGTH_SHORT).show();
            App.logAddFoodEvent(App.AddFoodSaveType.food_edit);
            Intent returnIntent = new Intent();
            returnIntent.putExtra(CALL_FROM_EXTRA, callFrom);
            returnIntent.putExtra(MEAL_ID, clickedFood.getMealId());
            returnIntent.putExtra(MEAL_SYNC_TYPE, SYNC_TYPE_UPDATE_MEAL);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        if (callFrom.equals(CallFrom.ADD_FOOD)) {
            long mealId; // setup for the sync process
            Intent returnIntent = new Intent();
            String mealName = mealNameEt.getEditableText().toString();

            // A name matching an existing meal adds the food to it; any other name creates a new
            // meal containing just this food.
            if (MealsDBHelper.isValidMealId((mealId = MealsDBHelper.getMealId(mealName)))) { // insert the food to that meal.
                // On a duplicate no sync type is put in the result, but the hour, meal id and
                // RESULT_OK are still recorded and returned below.
                if (MealFoodsDBHelper.insertMealFood(mealId, mealFood)) { // returns false if the food already exists in the meal
                    Toast.makeText(this, getResources().getString(R.string.foodAddedSuccessfully, mealFood.getOriginalFood().getName(), mealName), Toast.LENGTH_SHORT).show();
                    App.logAddFoodEvent(App.AddFoodSaveType.food_add);
                    // if insertion of a new product failed then no need to sync the data.
                    // we opt into using SYNC_TYPE_UPDATE_MEAL since we arent modifying the meal's name but only it's content
                    returnIntent.putExtra(MEAL_SYNC_TYPE, SYNC_TYPE_UPDATE_MEAL);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cantAddFoodToMealTwice), Toast.LENGTH_LONG).show();
                }
            } else { // create new meal with the name of the mealName EditText
                ArrayList<MealFood> mealFoods = new ArrayList<>();
                mealFoods.add(mealFood);
                mealId = (int) MealsDBHelper.insertMeal(mealName, mealFoods,false);
                returnIntent.putExtra(MEAL_SYNC_TYPE, SYNC_TYPE_INSERT_MEAL);
            }

            // Recorded on every add so that initMealName can continue this meal in the same time
            // slot.
            UserStatsDBHelper.setLastCustomMealHourOfDay(Utils.getHourOfDay());
            UserStatsDBHelper.setLastCustomMealId(mealId);

            returnIntent.putExtra(MEAL_ID, mealId);
            returnIntent.putExtra(CALL_FROM_EXTRA, callFrom);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        // Runs after either save path, after finish() has been called.
        AdsUtils.getInstance().doSingleAdAction(this);
    }

    /**
     * Runs the small ad action and then finishes with RESULT_CANCELED and no data.
     */
    private void negativeButtonAction() {
        AdsUtils.getInstance().doSmallAdAction(this);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Builds, but does not start, an intent that also carries a meal name. Unlike
     * startActivityInstance, it does no invalid-id check.
     */
    public static Intent getActivityStartIntent(Context context, CallFrom callFrom, Food food, String mealName) {
        Intent intent = new Intent(context, AddFoodActivity.class);
        intent.putExtra(CALL_FROM_EXTRA, callFrom);
        intent.putExtra(FOOD_EXTRA, food);
        intent.putExtra(MEAL_NAME_EXTRA, mealName);
        return intent;
    }
}
