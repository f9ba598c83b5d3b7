/*
 * Two constants for the user's gender choice.
 */
package com.tellaRio.iShape.Enums;

public enum Gender {
    Male,
    Female
}
