/*
 * Three constants: lose, maintain or gain.
 */
package com.tellaRio.iShape.Enums;

public enum GainLoseStatus {
    LOSE,
    MAINTAIN,
    GAIN
}
