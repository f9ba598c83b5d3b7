/*
 * Holds one food's name, nutrient values and serving amount, identified by an id paired with the
 * database it came from. Foods are combined in place: addFood sums another food's nutrients into
 * this one, so a food built with zeros works as a running total, and replaceWith overwrites every
 * field except the meal id. Equality is checked two ways: isSameFoodType compares only id and
 * database, while compareWith compares every field. The class is Serializable so instances can be
 * passed around as bytes.
 */
package com.tellaRio.iShape.Models;

import com.tellaRio.iShape.Enums.MacroValuesFor;

import java.io.Serializable;

public class Food implements Serializable {
    /**
     * Meal this food is logged under; it is set only through setMealId, and the constructors,
     * replaceWith and compareWith never touch it, so a copy made with the copy constructor starts
     * at 0.
     */
    private long mealId;
    private String name;
    private double calories, protein, carbohydrates, fats, sugars, fibre, saturated_fats, trans_fats, cholesterol, sodium;
    /**
     * Quantity in measurmentUnit; addFood leaves it unchanged, so callers that sum foods adjust it
     * separately through addAmount or setAmount.
     */
    private double amount;
    private String measurmentUnit;
    private MacroValuesFor macroValuesFor;
    /**
     * Ids are unique only within one database, which is why identity checks pair this with
     * db_type.
     */
    private int foodId;
    private DBType db_type;

    /**
     * Marks a food with no database row, such as the zeroed accumulator that totals a day's
     * calories.
     */
    public static final int INVALID_FOOD_ID = -1;

    /**
     * Copies through replaceWith, so every field except mealId comes from food; food must not be
     * null.
     */
    public Food(Food food) {
        replaceWith(food);
    }

    public Food(String name, double calories, double protein, double carbohydrates,
                double fats, double sugars, double fibre, double saturated_fats, double trans_fats, double cholesterol,
                double sodium, double amount, String measurmentUnit, MacroValuesFor macroValuesFor, int foodId,
                DBType db_type) {
        this.name = name;
        this.calories = calories;
        this.protein = protein;
        this.carbohydrates = carbohydrates;
        this.fats = fats;
        this.sugars = sugars;
        this.fibre = fibre;
        this.saturated_fats = saturated_fats;
        this.trans_fats = trans_fats;
        this.cholesterol = cholesterol;
        this.sodium = sodium;
        this.amount = amount;
        this.measurmentUnit = measurmentUnit;
        this.macroValuesFor = macroValuesFor;
        this.foodId = foodId;
        this.db_type = db_type;
    }

    public void setId(int id) {
        this.foodId = id;
    }

    public int getId() {
        return this.foodId;
    }

    public DBType getDBType() {
        return this.db_type;
    }

    public String getName() {
        return name;
    }

    public double getCalories() {
        return calories;
    }

    public double getProtein() {
        return protein;
    }

    public double getCarbohydrates() {
        return carbohydrates;
    }

    public double getFats() {
        return fats;
    }

    public double getSugars() {
        return sugars;
    }

    public double getFiber() {
        return fibre;
    }

    public double getSaturatedFats() {
        return saturated_fats;
    }

    public double getTransFats() {
        return trans_fats;
    }

    public double getCholesterol() {
        return cholesterol;
    }

    public double getSodium() {
        return sodium;
    }

    public double getAmount() {
        return amount;
    }

    public MacroValuesFor getMacroValuesFor() {
        return macroValuesFor;
    }

    /**
     * Adds each nutrient of addedFood to this one in place; calories, protein, carbohydrates and
     * fats are always summed, while the other six must pass the threshold check first. For
     * example, adding sugars 12 to sugars 5 gives 17, but adding sugars 10000 leaves 5.
     */
    public void addFood(Food addedFood) {
        calories += addedFood.getCalories();
        protein += addedFood.getProtein();
        carbohydrates += addedFood.getCarbohydrates();
        fats += addedFood.getFats();
        // values of 10000 or more mark missing data and are skipped
        if (addedFood.getSugars() < 10000.0)
            sugars += addedFood.getSugars();
        if (addedFood.getFiber() < 10000.0)
            fibre += addedFood.getFiber();
        if (addedFood.getSaturatedFats() < 10000.0)
            saturated_fats += addedFood.getSaturatedFats();
        if (addedFood.getTransFats() < 10000.0)
            trans_fats += addedFood.getTransFats();
        if (addedFood.getCholesterol() < 10000.0)
            cholesterol += addedFood.getCholesterol();
        if (addedFood.getSodium() < 10000.0)
            sodium += addedFood.getSodium();
    }

    public void addAmount(double amount) {
        this.amount += amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Overwrites identity, nutrients, amount and unit with otherFood's values; mealId keeps its
     * current value.
     */
    public void replaceWith(Food otherFood) {
        this.name = otherFood.getName();
        this.calories = otherFood.getCalories();
        this.protein = otherFood.getProtein();
        this.carbohydrates = otherFood.getCarbohydrates();
        this.fats = otherFood.getFats();
        this.sugars = otherFood.getSugars();
        this.fibre = otherFood.getFiber();
        this.saturated_fats = otherFood.getSaturatedFats();
        this.trans_fats = otherFood.getTransFats();
        this.cholesterol = otherFood.getCholesterol();
        this.sodium = otherFood.getSodium();
        this.amount = otherFood.getAmount();
        this.measurmentUnit = otherFood.getMeasurementUnit();
        this.macroValuesFor = otherFood.getMacroValuesFor();
        this.foodId = otherFood.getId();
        this.db_type = otherFood.getDBType();
    }

    /**
     * Id 7 in REGULAR_FOOD_DB and id 7 in USER_CREATED_FOODS_DB count as different types, because
     * both the id and the database must match.
     */
    public boolean isSameFoodType(Food otherFood) {
        return foodId == otherFood.getId() && db_type == otherFood.getDBType();
    }

    /**
     * Uses exact == on the doubles, so 0.1 + 0.2 does not match 0.3; mealId is not compared.
     */
    public boolean compareWith(Food otherFood) {
        return this.name.equals(otherFood.getName())
                && this.calories == otherFood.getCalories()
                && this.protein == otherFood.getProtein()
                && this.carbohydrates == otherFood.getCarbohydrates()
                && this.fats == otherFood.getFats()
                && this.sugars == otherFood.getSugars()
                && this.fibre == otherFood.getFiber()
                && this.saturated_fats == otherFood.getSaturatedFats()
                && this.trans_fats == otherFood.getTransFats()
                && this.cholesterol == otherFood.getCholesterol()
                && this.sodium == otherFood.getSodium()
                && this.amount == otherFood.getAmount()
                && this.measurmentUnit.equals(otherFood.getMeasurementUnit())
                && this.macroValuesFor == otherFood.getMacroValuesFor()
                && this.foodId == otherFood.getId()
                && this.db_type == otherFood.getDBType();
    }

    public String toString() {
        // Name Apple, 52 calories, amount 100 and unit g give "Apple - 52.0 Calories for 100.0 g".
        return getName() + " - " + getCalories()  + " Calories for " + getAmount() + " " + getMeasurementUnit();
    }

    public void setMealId(long mealId) {
        this.mealId = mealId;
    }

    public long getMealId() {
        return mealId;
    }

    /**
     * MealFood passes the ordinal of this enum to the database lookup, so the order of the
     * constants matters.
     */
    public enum DBType {
        REGULAR_FOOD_DB,
        USER_CREATED_FOODS_DB
    }


    public void setMeasurementUnit(String measurmentUnit) {
        this.measurmentUnit = measurmentUnit;
    }

    public String getMeasurementUnit() {
        return measurmentUnit;
    }
}
