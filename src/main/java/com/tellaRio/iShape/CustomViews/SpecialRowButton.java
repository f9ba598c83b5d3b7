/*
 * A clickable row that inflates a layout holding an icon, a title and a value, filling them from
 * XML attributes and later through the setters. Both constructors read the attributes first, bind
 * the child views in init and only then apply the values, because the view fields are null until
 * init runs. Clicks go through a wrapper that calls the caller's listener and then locks clicking
 * for CAN_CLICK_COOLDOWN ms. The lock is static, so a tap on any row blocks taps on every row
 * until it is released.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellaRio.iShape.R;

public class SpecialRowButton extends RelativeLayout {

    Context mContext;
    RelativeLayout layout;
    ImageView icon;
    TextView titleTv, valueTv;

    /**
     * Static, so one lock is shared by every instance: after a click on one row, clicks on all
     * rows are dropped until the Handler resets it.
     */
    private static boolean canClick = true;
    /**
     * Sentinel passed to getResourceId, which returns it unchanged when srbIcon is not set; that
     * case hides the icon.
     */
    private final int DEF_ICON_VAL = -1;
    private final int CAN_CLICK_COOLDOWN = 300;

    public SpecialRowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.button_special_row, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpecialRowButton, 0, 0);
        int iconSrc = ta.getResourceId(R.styleable.SpecialRowButton_srbIcon, DEF_ICON_VAL);
        String title = ta.getString(R.styleable.SpecialRowButton_srbTitle);
        String value = ta.getString(R.styleable.SpecialRowButton_srbValue);
        ta.recycle();

        init(context);

        // Without an icon the image view is GONE, so it takes no space in the row.
        if (iconSrc != DEF_ICON_VAL)
            icon.setImageResource(iconSrc);
        else
            icon.setVisibility(GONE);
        // A missing srbTitle or srbValue attribute makes getString return null, and that null is
        // passed to setText.
        titleTv.setText(title);
        valueTv.setText(value);
    }

    public SpecialRowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.button_special_row, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpecialRowButton, defStyleAttr, 0);
        int iconSrc = ta.getResourceId(R.styleable.SpecialRowButton_srbIcon, DEF_ICON_VAL);
        String title = ta.getString(R.styleable.SpecialRowButton_srbTitle);
        String value = ta.getString(R.styleable.SpecialRowButton_srbValue);
        ta.recycle();

        init(context);

        if (iconSrc != DEF_ICON_VAL)
            icon.setImageResource(iconSrc);
        else
            icon.setVisibility(GONE);
        titleTv.setText(title);
        valueTv.setText(value);
    }

    /**
     * The wrapper is set on the inner layout, not on this view, so it fires for taps on the row's
     * content. The caller's listener runs first, then the lock is set, and a Handler on the
     * calling thread's looper clears it after CAN_CLICK_COOLDOWN ms.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        OnClickListener newOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    listener.onClick(v);

                    canClick = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, CAN_CLICK_COOLDOWN);
                }
            }
        };
        layout.setOnClickListener(newOnClickListener);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setValue(String value) {
        valueTv.setText(value);
    }

    /**
     * Takes a drawable resource id and does not undo the GONE set when the row was created without
     * an icon.
     */
    public void setIconSrc(int value) {
        icon.setImageResource(value);
    }

    private void init(Context context) {
        mContext = context;
        layout = findViewById(R.id.layout_srb);
        icon = findViewById(R.id.icon_srb);
        titleTv = findViewById(R.id.title_srb);
        valueTv = findViewById(R.id.value_srb);
    }
}
