/*
 * Plain serializable holder for a meal's id, name, position and date, with getters and setters and
 * no other logic.
 */
package com.tellaRio.iShape.Models;

import java.io.Serializable;

public class Meal implements Serializable {
    /**
     * Public key constant; nothing in this class reads it.
     */
    public static final String MEAL_ID_TAG = "MEAL_ID_TAG";
    private String mealName;
    /**
     * mealPos is stored as given, and nothing here checks its range or whether it is unique.
     */
    private int mealId, mealPos;
    private String date;

    public Meal(int mealId, String mealName, int mealPos, String date) {
        this.mealName = mealName;
        this.mealId = mealId;
        this.mealPos = mealPos;
        this.date = date;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getMealName() {
        return mealName;
    }

    public int getMealId() {
        return mealId;
    }

    public void setMealId(int mealId) {
        this.mealId = mealId;
    }

    public int getMealPos() {
        return mealPos;
    }

    public void setMealPos(int mealPos) {
        this.mealPos = mealPos;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
