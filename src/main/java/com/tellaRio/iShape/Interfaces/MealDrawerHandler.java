/*
 * Callbacks to refresh meal totals and empty state, and to add or update one meal by id.
 */
package com.tellaRio.iShape.Interfaces;

public interface MealDrawerHandler {
    void updateMacrosAndCaloriesStats();
    void updateEmptyState();
    void addSingleMeal(long id);
    void updateSingleMeal(long id);
}
