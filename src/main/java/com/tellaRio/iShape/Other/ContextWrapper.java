/*
 * Subclass of the platform ContextWrapper that only passes its base context up.
 */
package com.tellaRio.iShape.Other;

import android.content.Context;

public class ContextWrapper extends android.content.ContextWrapper {
    public ContextWrapper(Context base)
    {
        super(base);
    }
}
