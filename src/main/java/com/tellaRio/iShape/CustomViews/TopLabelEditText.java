/*
 * Pairs a label TextView with an EditText from an inflated layout. The label is set from the
 * tletLabel attribute, and text access and focus requests are forwarded to the inner field.
 * Constructors inflate the layout, bind the children in init and then read the attributes. That
 * order is required because setupByAttributes writes to labelTv.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaRio.iShape.R;

public class TopLabelEditText extends LinearLayout {

    TextView labelTv;
    EditText editText;

    public TopLabelEditText(Context context) {
        super(context);

        inflate(context, R.layout.view_toplabel_edittext, this);
        init();
    }

    public TopLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_toplabel_edittext, this);
        init();
        setupByAttributes(context, attrs, 0);
    }

    public TopLabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_toplabel_edittext, this);
        init();
        setupByAttributes(context, attrs, defStyleAttr);
    }

    private void init() {
        labelTv = findViewById(R.id.label_textview);
        editText = findViewById(R.id.edittext);
    }

    private void setupByAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a theme style supply the label; if no value is found, getString
        // returns null and setText receives it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopLabelEditText, defStyleAttr, 0);
        String labelText = ta.getString(R.styleable.TopLabelEditText_tletLabel);
        labelTv.setText(labelText);
        ta.recycle();
    }

    //Passes focus requests on to the inner edittext view
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The inner field takes focus first; super still runs, and its result is what this method
        // returns.
        editText.requestFocus();
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Returns a String snapshot of the field's current contents.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
