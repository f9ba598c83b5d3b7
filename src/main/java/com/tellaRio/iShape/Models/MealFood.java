/*
 * Links a food to a meal with the quantity and unit eaten, and loads the referenced food from the
 * database as soon as it is constructed.
 */
package com.tellaRio.iShape.Models;

import com.tellaRio.iShape.Database.FoodsDBHelper;

import java.io.Serializable;

public class MealFood implements Serializable {
    private int foodId;
    private long mealId;
    private double unitAmount;
    private String measurementUnit;
    private Food.DBType dbType;

    private Food originalFood;

    /**
     * The lookup passes dbType's ordinal, so reordering Food.DBType would change which database is
     * read; a null dbType throws before the lookup runs.
     */
    public MealFood(int foodId, long mealId, double unitAmount, String measurementUnit, Food.DBType dbType) {
        this.foodId = foodId;
        this.mealId = mealId;
        this.unitAmount = unitAmount;
        this.measurementUnit = measurementUnit;
        this.dbType = dbType;
        this.originalFood = FoodsDBHelper.getFood(foodId, dbType.ordinal());
    }

    public int getFoodId() {
        return foodId;
    }

    public long getMealId() {
        return mealId;
    }

    public double getUnitAmount() {
        return unitAmount;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public Food.DBType getDbType() {
        return dbType;
    }

    public Food getOriginalFood() {
        return originalFood;
    }
}
