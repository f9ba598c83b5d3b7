/*
 * Two constants that tag which path a call came from.
 */
package com.tellaRio.iShape.Enums;

public enum CallFrom {
    EXISTING_FOOD,
    ADD_FOOD;
}
