package com.tellaRio.iShape.Enums;

public enum WeightPreference {
    kg,
    lbs
}
