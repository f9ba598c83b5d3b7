/*
 * Vertical LinearLayoutManager that adds nothing beyond its single context constructor.
 */
package com.tellaRio.iShape.Other;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
