/*
 * Two choices of unit for entering and showing height.
 */
package com.tellaRio.iShape.Enums;

public enum HeightPreference {
    Centimeters,
    Feet
}
