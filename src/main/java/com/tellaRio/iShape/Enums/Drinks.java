/*
 * An enum whose only constant is WATER.
 */
package com.tellaRio.iShape.Enums;

public enum Drinks {
    WATER
}
