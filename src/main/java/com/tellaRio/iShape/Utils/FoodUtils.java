package com.tellaRio.iShape.Utils;

import com.tellaRio.iShape.CustomViews.AddFoodNumberPicker;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Models.Food;

import java.text.DecimalFormat;

public class FoodUtils {

    private static DecimalFormat twoPointDecimalFormat;

    /**
     * Created on first use and shared by all callers.
     */
    public static DecimalFormat getTwoPointDecimalFormat() {
        if(twoPointDecimalFormat == null) {
            twoPointDecimalFormat = Utils.getLocaleSafeFormat(2);
        }

        return twoPointDecimalFormat;
    }

    /**
     * Grams pass through, and ounces are multiplied by 28.3495. Other units are counts of the
     * food's own amount, e.g. 2 servings of a 30 g food give 60 g.
     */
    public static double convertAmountToGrams(double amount, String measurementUnit, Food food) {

        //Nothing to do
        if (measurementUnit.equals(MeasurementUnit.GRAMS.name())) {
            return amount;

            //Current measurementUnit is ounces, therefore need to convert to grams
        } else if (measurementUnit.equals(MeasurementUnit.OZ.name())) {
            return amount * AddFoodNumberPicker.OZ_TO_GRAMS;

        } else if (food.getMeasurementUnit().equals(MeasurementUnit.GRAMS.name())) {
            return amount * food.getAmount();

            //Food's measurementUnit is ounces, therefore need to convert to grams
        } else if (food.getMeasurementUnit().equals(MeasurementUnit.OZ.name())) {
            return amount * food.getAmount() * AddFoodNumberPicker.OZ_TO_GRAMS;
        }

        //Shouldn't get here!
        return amount;
    }

    /**
     * Any unit other than grams or ounces returns -1.
     */
    public static double convertGramsToPrefAmount(double amountInGrams, String measurementUnit) {
        //maybe a grams measurement
        if (measurementUnit.equals(MeasurementUnit.GRAMS.name())) {
            return amountInGrams;

            //ounces measurement
        } else if (measurementUnit.equals(MeasurementUnit.OZ.name())) {
            return amountInGrams / AddFoodNumberPicker.OZ_TO_GRAMS;
        }

        //Shouldn't get here!
        return -1;
    }

    /**
     * Scale is the eaten amount divided by the reference amount the macros are given for, and
     * every set macro is multiplied by it. E.g. 150 g of a per-100 g food gives scale 1.5, so 200
     * kcal becomes 300.
     */
    public static Food calculateMacrosByAmount(double amount, String measurementUnit, Food food) {
        //If food's macro values are for 100 grams, then calculating macros in regards to 100 grams
        //Otherwise, doing regular calculations
        double foodAmount = 0;

        //Calculating the amount of grams of the food
        double amountInGrams = convertAmountToGrams(amount, measurementUnit, food);

        //Values per 100 grams, therefore trying to divide amount by 100 to get current scale
        if (food.getMacroValuesFor().equals(MacroValuesFor.HUNDRED_GRAMS)) {
            // For per-100 g values the converted grams are kept, so the reference amount is 100.
            foodAmount = 100;

            //Values not per 100 grams, so trying to indicate by what will be used (servings/grams/ounces)
            //then dividing the amount by the food's amount to get current scale
        } else if (MeasurementUnit.isUnitServingBased(measurementUnit)) {

            // A serving multiplies by the food's amount, while other serving-based units use the
            // raw amount.
            if (measurementUnit.equals(MeasurementUnit.SERVING.name())) {
                amountInGrams = amount * food.getAmount();

            } else {
                amountInGrams = amount;
            }

            foodAmount = food.getAmount();

        } else {

            String foodMeasurementUnit = food.getMeasurementUnit();

            // When the units differ, the grams are converted into the food's own unit. When they
            // match, the raw amount is already in that unit.
            if (!measurementUnit.equals(foodMeasurementUnit)) {
                //Converting to the food's measurement unit
                amountInGrams = convertGramsToPrefAmount(amountInGrams, foodMeasurementUnit);

            } else {
                amountInGrams = amount;
            }

            foodAmount = food.getAmount();
        }

        double scale = amountInGrams / foodAmount;

        DecimalFormat twoPointDecimalFormat = FoodUtils.getTwoPointDecimalFormat();
        // Formatting and parsing back rounds to two decimals. This relies on the format's output
        // being parseable by Double.parseDouble.
        double calories = Double.parseDouble(twoPointDecimalFormat.format(food.getCalories() * scale));
        double protein = Double.parseDouble(twoPointDecimalFormat.format(food.getProtein() * scale));
        double carbohydrates = Double.parseDouble(twoPointDecimalFormat.format(food.getCarbohydrates() * scale));
        double fats = Double.parseDouble(twoPointDecimalFormat.format(food.getFats() * scale));

        //Values of 10000 and above mark a macro amount that has not been set, and are kept as they are
        double sugars = food.getSugars();
        //Means that sugars has been set by the user
        if (sugars < 10000) {
            sugars = Double.parseDouble(twoPointDecimalFormat.format(food.getSugars() * scale));
        }

        double fiber = food.getFiber();
        if (fiber < 10000) {
            fiber = Double.parseDouble(twoPointDecimalFormat.format(scale * food.getFiber()));
        }

        double saturatedFats = food.getSaturatedFats();
        if (saturatedFats < 10000) {
            saturatedFats = Double.parseDouble(twoPointDecimalFormat.format(scale * food.getSaturatedFats()));
        }

        double tansFats = food.getTransFats();
        if (tansFats < 10000) {
            tansFats = Double.parseDouble(twoPointDecimalFormat.format(food.getTransFats() * scale));
        }

        double cholesterol = food.getCholesterol();
        if (cholesterol < 10000) {
            cholesterol = Double.parseDouble(twoPointDecimalFormat.format(food.getCholesterol() * scale));
        }

        double sodium = food.getSodium();
        if (sodium < 10000) {
            sodium = Double.parseDouble(twoPointDecimalFormat.format(scale * food.getSodium()));
        }

        // The result carries the requested amount and unit, not the food's original ones.
        return new Food(food.getName(), calories, protein, carbohydrates, fats,
                sugars, fiber, saturatedFats, tansFats, cholesterol, sodium,
                amount, measurementUnit,
                food.getMacroValuesFor(), food.getId(), food.getDBType());
    }
}
