/*
 * Compound view that inflates a layout holding a checkbox and forwards text, font, caps and
 * checked state to it. Both constructors inflate before init looks up the child views. Init must
 * run before the font and text attributes are applied, since those calls go through the checkbox
 * field. Clicks attach to the inner layout.
 */
package com.tellaRio.iShape.Other;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.tellaRio.iShape.R;

public class MaterialCheckBox extends RelativeLayout {

    RelativeLayout layout;

    CheckBox checkBox;

    Context mContext;

    public MaterialCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(context, R.layout.material_checkbox, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialCheckBox, 0, 0);

        // -1 means no font was set.
        int font = a.getInt(R.styleable.MaterialCheckBox_fontFamily, -1);
        String value = a.getString(R.styleable.MaterialCheckBox_mcbText);

        // Both attribute values are copied into locals first, because the TypedArray must not be
        // read after recycle.
        a.recycle();

        init(context);

        if(font != -1) {
            checkBox.setTypeface(ResourcesCompat.getFont(context, font));
        }

        setValue(value);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.material_checkbox, this);

        // Same steps as the two-argument constructor, except that defStyle is passed as the
        // default style attribute when the attributes are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialCheckBox, defStyle, 0);

        int font = a.getInt(R.styleable.MaterialCheckBox_fontFamily, -1);
        String value = a.getString(R.styleable.MaterialCheckBox_mcbText);

        a.recycle();

        init(context);

        if(font != -1) {
            checkBox.setTypeface(ResourcesCompat.getFont(context, font));
        }

        setValue(value);
    }

    private void init(Context context) {

        mContext = context;

        layout = findViewById(R.id.layout_mcb);

        checkBox = findViewById(R.id.checkBox_mcb);
    }

    /**
     * Overridden so that a listener set on this view goes to the inner layout, not to this view
     * itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        layout.setOnClickListener(listener);
    }

    public void setValue(String value) {
        checkBox.setText(value);
    }

    /**
     * Uses the context saved by init; font is a font resource id, the same kind the fontFamily
     * attribute supplies.
     */
    public void setFont(int font) {
        checkBox.setTypeface(ResourcesCompat.getFont(mContext, font));
    }

    public void setAllCaps(boolean allCaps) {
        checkBox.setAllCaps(allCaps);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }
}
