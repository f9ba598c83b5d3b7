/*
 * Number picker for choosing a food amount in a chosen unit. Decimal units are stored as tenths,
 * so a value of 25 shows "2.5"; whole-number units are stored as plain integers. The host first
 * sets the food, the clicked amount and the call source, then calls setMeasurementUnit. The first
 * call sets the range and starting value and attaches a text watcher. Later calls convert the
 * current amount through grams into the new unit and switch between tenths mode and integer mode.
 * calculateGrams, getAmountInPreference and getUnitAmount read the value back, and typed text is
 * pushed into the picker.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tellaRio.iShape.Enums.CallFrom;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;

public class AddFoodNumberPicker extends FontNumberPicker {

    private static final String TAG = "SmartNumberPicker";
    public static final double OZ_TO_GRAMS = 28.3495D;

    private IOnManuallyEditedListener onManuallyEditedListener;

    /**
     * Stays null until the first setMeasurementUnit call, which is the call that sets up the range
     * and the watcher.
     */
    String measurementUnit;
    Food originalFood;
    /**
     * Built once in the constructor and shared by every decimal unit, which use it as the picker's
     * labels.
     */
    String[] decimalArray;
    double clickedFoodAmount;
    CallFrom callFrom;

    public AddFoodNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
        setupDecimalArray();
    }

    public void setMeasurementUnit(String measurementUnit) {
        if(this.measurementUnit != null) {
            if(!this.measurementUnit.equals(measurementUnit)){ //Check if values are the same before any change occurs
                // Computed while the field still holds the old unit, because calculateGrams reads
                // the field.
                double grams = calculateGrams();

                //Need to change the modes
                if(isDecimal(this.measurementUnit) && !isDecimal(measurementUnit)){
                    //From decimal to integers
                    setDisplayedValues(null);
                    setMaxValue(getNpMaxValue(measurementUnit) - 1);
                } else if(!isDecimal(this.measurementUnit) && isDecimal(measurementUnit)){
                    //From integers to decimal
                    setMaxValue(getNpMaxValue(measurementUnit) - 1);
                    setDisplayedValues(decimalArray);
                }
                
                double finalValue;
                if(MeasurementUnit.isUnitServingBased(measurementUnit)) {
                    //New Unit is serving based
                    if(measurementUnit.equals(MeasurementUnit.SERVING.name())) {
                        if (MeasurementUnit.isEnumUnit(this.measurementUnit)) {
                            // The grams are converted into the food's own unit and divided by the
                            // food's amount. For example, if the conversion gives 250 and the food
                            // amount is 100, the result is 2.5 servings.
                            finalValue = FoodUtils.convertGramsToPrefAmount(grams, originalFood.getMeasurementUnit()) / originalFood.getAmount();
                            LogUtils.d(TAG, measurementUnit + " is a serving based unit, and is an enum unit.");
                        } else {
                            finalValue = grams / originalFood.getAmount();
                            LogUtils.d(TAG, measurementUnit + " is a serving based unit, and its specifically SERVING unit");
                        }
                    } else {
                        finalValue = grams * originalFood.getAmount();
                        LogUtils.d(TAG, measurementUnit + " is a serving based unit, and its not a SERVING unit");
                    }
                } else {
                    finalValue = FoodUtils.convertGramsToPrefAmount(grams, measurementUnit);
                }
                // Decimal units are stored in tenths, so 2.46 becomes 24.6 and rounds to 25, shown
                // as "2.5". Integer units round directly.
                int roundedValue = (int) Math.round( (isDecimal(measurementUnit))  ? finalValue * 10 : finalValue ); //Rounding value for ints

                // The unit switches only after the conversion, and before setValue, so the text
                // watcher reads the new unit.
                this.measurementUnit = measurementUnit;

                // A value above the unit's limit is clamped to the top of the range, which is the
                // limit minus 1.
                setValue( (roundedValue > getNpMaxValue(measurementUnit)) ? getNpMaxValue(measurementUnit) - 1 : roundedValue);
            } else {
                return;
            }
        } else {
            // The food, the clicked amount and callFrom must already be set here, because the
            // decimal branch of setupNumberPickerType dereferences callFrom and uses the food's
            // amount.
            this.measurementUnit = measurementUnit;
            setupNumberPickerType();
            // Added once; it reads the current unit on every edit.
            listenToChanges();
        }
    }

    public double getAmountInPreference(MeasurementUnit type) {
        return FoodUtils.convertGramsToPrefAmount(calculateGrams(), type.name());
    }

    public double getUnitAmount(){
        // Converts tenths back for decimal units, so a value of 25 gives 2.5.
        return (isDecimal(measurementUnit)) ? (double) getValue() / 10 : getValue();
    }

    //region Getters
    public String getMeasurementUnit() {
        return measurementUnit;
    }

    @Override
    public void setDisplayedValues(String[] displayedValues) {
        // Times the label swap and logs the duration in milliseconds.
        long startTime = System.nanoTime();
        super.setDisplayedValues(displayedValues);
        long endTime = System.nanoTime();
        long duration = (endTime - startTime);
        LogUtils.d("TIMETAG", "Time to set displayed values: " + duration / 1000000);
    }

    //endregion

    //region Functions

    private void setupNumberPickerType(){
        // The minimum is 1, so decimal value v uses label index v − 1; value 1 shows "0.1".
        setMinValue(1);
        setMaxValue(getNpMaxValue(measurementUnit) - 1);
        if(isDecimal(measurementUnit)) {
            setDisplayedValues(decimalArray);

            int value = 0;
            if(callFrom.equals(CallFrom.ADD_FOOD)) {
                // For ADD_FOOD with the SERVING unit, the clicked amount is divided by the food's
                // amount. For example, 150 / 100 = 1.5, which is stored as 15.
                value = (measurementUnit.equals(MeasurementUnit.SERVING.name())) ? (int) (Math.round((clickedFoodAmount/originalFood.getAmount())*10))
                        : (int) Math.round(clickedFoodAmount*10);
            } else if (callFrom.equals(CallFrom.EXISTING_FOOD)){
                value = (int) Math.round(clickedFoodAmount * 10);
            }
            // Clamped to the range, because a large clicked amount can exceed the unit's limit.
            setValue(Math.min(value, getMaxValue()));

        } else {
            // Integer units truncate the clicked amount, so 12.9 becomes 12.
            int value = (int) clickedFoodAmount;
            LogUtils.d(TAG, "AfdNp setup: isDecimal = false");
            setValue((value >= getMaxValue()) ? getMaxValue() : value);
        }
    }

    private void setupDecimalArray(){
        long startTime = System.nanoTime();
        int maxUnitNumberValue = 0;
        for (MeasurementUnit unit : MeasurementUnit.values()) {
            //Largest max value among the decimal units
            if (unit.isDecimal() && unit.getNpMaxValue() > maxUnitNumberValue)
                maxUnitNumberValue = unit.getNpMaxValue();
        }
        // If the largest decimal limit is 1000, maxValue is 100 and the labels run "0.1" to
        // "99.9". That is 999 entries, matching the range 1 to 999.
        int maxValue = maxUnitNumberValue / 10;
        ArrayList<String> valueList = new ArrayList<>();
        for (int i = 0; i < maxValue; i++) {
            for (int j = 0; j < 10; j++) {
                // "0.0" is skipped because the minimum value is 1, so index 0 must hold "0.1".
                if (!(i == 0 && j == 0)) {
                    valueList.add(i + "." + j);
                }
            }
        }
        decimalArray = valueList.toArray(new String[0]);
        long endTime = System.nanoTime();
        LogUtils.d("TIMETAG", "Time to create array: " + (endTime - startTime));
    }
    //endregion

    //region Get amount in grams
    public double calculateGrams() {
        double value = getValue();
        // Decimal units hold tenths, so the value is divided by 10 before conversion.
        value = (isDecimal(measurementUnit)) ? value/10 : value;
        return FoodUtils.convertAmountToGrams(value, measurementUnit, originalFood);

    }
    //endregion

    public void setOriginalFood(Food originalFood) {
        this.originalFood = originalFood;
    }

    public void setClickedFoodAmount(double clickedFoodAmount) {
        this.clickedFoodAmount = clickedFoodAmount;
    }

    public void setCallFrom(CallFrom callFrom) {
        this.callFrom = callFrom;
    }

    public void setOnManuallyEditedListener(IOnManuallyEditedListener onManuallyEditedListener) {
        this.onManuallyEditedListener = onManuallyEditedListener;
    }

    /**
     * Only GRAMS and OZ take the setting from the enum. Every other name, including custom unit
     * names, counts as decimal.
     */
    public static boolean isDecimal(String measurementUnit){
        if (measurementUnit.equals(MeasurementUnit.GRAMS.name())) {
            return MeasurementUnit.GRAMS.isDecimal();
        } else if (measurementUnit.equals(MeasurementUnit.OZ.name())) {
            return MeasurementUnit.OZ.isDecimal();
        } else {
            return true;
        }
    }

    /**
     * A name that is not an enum constant, such as a custom unit, falls back to
     * CUSTOM_UNIT_NP_MAX_VALUE.
     */
    public static int getNpMaxValue(String measurementUnit){
        try {
            return MeasurementUnit.valueOf(measurementUnit).getNpMaxValue();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return MeasurementUnit.CUSTOM_UNIT_NP_MAX_VALUE;
        }
    }

    private void listenToChanges(){
        // If no EditText is found, typing is never watched.
        EditText editText = Utils.findInput(this);
        if(editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().length() != 0 && measurementUnit != null) {
                        double value = Double.parseDouble(editable.toString());
                        // Typed values below the minimum leave the picker unchanged. Decimal units
                        // compare in tenths, so "0.5" is 5.
                        if (((isDecimal(measurementUnit)) ? value * 10 : value) >= getMinValue()) {
                            // The cast truncates, so a typed "2.56" becomes 25 in decimal mode.
                            int finalValue = (isDecimal(measurementUnit)) ? (int) (value * 10) : (int) value;//Upscale the decimal point (x10)
                            LogUtils.d(TAG, "Current value: " + value + ", Final value: " + finalValue + ", Min value: " + getMinValue());
                            setValue(finalValue);

                            // The listener is told only when the typed value was applied to the
                            // picker.
                            if(onManuallyEditedListener != null){
                                onManuallyEditedListener.onEdit();
                            }
                        }

                    }
                }
            });
        }
    }

    public interface IOnManuallyEditedListener {
        public void onEdit();
    }
}
