/*
 * Declares four activity-level constants, in the order shown.
 */
package com.tellaRio.iShape.Enums;

public enum ActivityLevel {
    Sedentary,
    Light,
    Moderate,
    Very;
}
