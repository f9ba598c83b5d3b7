/*
 * Single callback asking the implementer to refresh its meals list.
 */
package com.tellaRio.iShape.Interfaces;

public interface OnMealViewNeedsUpdate {
    void updateMealsRecyclerView();
}
