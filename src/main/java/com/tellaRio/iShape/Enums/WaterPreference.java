package com.tellaRio.iShape.Enums;

public enum WaterPreference {
    Milliliter,
    FluidOunce
}
