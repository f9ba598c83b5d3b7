/*
 * Left-aligned, mixed-case button with the settings drawable as its background and 24dp start and
 * end padding. toggleSelectedBackground swaps the background between the normal and selected
 * drawables.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.tellaRio.iShape.R;

public class CustomDialogButton extends AppCompatButton {

    /**
     * Kept so that toggleSelectedBackground can load drawables after construction.
     */
    Context context;

    //region Constructors
    public CustomDialogButton(Context context) {
        super(context);
        init(context);
    }

    public CustomDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //endregion

    //for initializing any of the constructor
    private void init(Context context){
        this.context = context;

        setBackground(context.getDrawable(R.drawable.settings_button));
        setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        int side_padding = (int)dp2px(context.getResources(), 24);
        setPaddingRelative(side_padding, 0, side_padding, 0);
        setAllCaps(false);
    }

    public void toggleSelectedBackground(boolean isSelected){
        setBackground( (isSelected) ? context.getDrawable(R.drawable.settings_button_selected) : context.getDrawable(R.drawable.settings_button));
    }

    private float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The 0.5 makes the int cast round to nearest. For example, 24dp at density 2.0 gives
        // 48.5, which becomes 48.
        return  dp * scale + 0.5f;
    }
}
