/*
 * Pairs a label TextView with an EditText from an inflated layout and exposes the field's text and
 * input filters through its own methods. Each constructor inflates the layout and binds the two
 * children in init. When an AttributeSet is given, it then applies the sletLabel and sletHint
 * attributes. It finishes by setting the text direction from the stored app language. init must
 * run first because every later step writes to the bound views.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

public class StartLabelEditText extends LinearLayout {

    TextView labelTv;
    EditText editText;

    public StartLabelEditText(Context context) {
        super(context);

        inflate(context, R.layout.view_startlabel_edittext, this);
        init();
        initEditText(context);
    }

    public StartLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_startlabel_edittext, this);
        init();
        setupByAttributes(context, attrs, 0);
        initEditText(context);
    }

    public StartLabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_startlabel_edittext, this);
        init();
        setupByAttributes(context, attrs, defStyleAttr);
        initEditText(context);
    }

    private void init() {
        labelTv = findViewById(R.id.label_textview);
        editText = findViewById(R.id.edittext);
    }

    /**
     * TypedArray.getString returns null for an absent attribute, and that null goes straight to
     * setText or setHint.
     */
    private void setupByAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StartLabelEditText, defStyleAttr, 0);
        String labelText = ta.getString(R.styleable.StartLabelEditText_sletLabel);
        labelTv.setText(labelText);
        String hintText = ta.getString(R.styleable.StartLabelEditText_sletHint);
        editText.setHint(hintText);
        ta.recycle();
    }

    /**
     * Reads the saved language; for "en" and for "he" the field gets TEXT_DIRECTION_ANY_RTL, and
     * any other value leaves the direction set by the layout.
     */
    private void initEditText(Context context) {
        String lang = SharedPreferencesHelper.getCurrentLanguage(context);
        if (lang.equals("en")) {
           editText.setTextDirection(TEXT_DIRECTION_ANY_RTL);
        } else if (lang.equals("he")) {
            editText.setTextDirection(TEXT_DIRECTION_ANY_RTL);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Converts the field's current Editable to a String snapshot, so later edits do not change the
     * returned value.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Replaces the field's whole filter array instead of adding to it.
     */
    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }
}
