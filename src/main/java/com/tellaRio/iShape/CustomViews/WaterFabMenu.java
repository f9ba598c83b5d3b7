/*
 * An expandable floating action button menu: the main button toggles four item buttons, each with
 * a text label, between a collapsed spot on the main button and their laid-out positions. init
 * inflates the layout, binds the views, writes the amount labels and wires the main button to
 * toggleMenu. onLayout then collapses the items, since positions are only known once the first
 * layout has run. toggleMenu moves and fades the items, animates the main button's tint and
 * rotation, and flips isOpen, guarded by a cooldown as long as the animation. Callers attach item
 * actions through the four setters.
 */
package com.tellaRio.iShape.CustomViews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.WaterLog;
import com.tellaRio.iShape.R;

public class WaterFabMenu extends RelativeLayout {

    FloatingActionButton fabMain;
    FloatingActionButton fabCup;
    FloatingActionButton fabLong;
    FloatingActionButton fabBottle;
    FloatingActionButton fabCustom;

    TextView cupTv;
    TextView longTv;
    TextView bottleTv;
    TextView customTv;

    Context mContext;

    /**
     * Length in ms of every toggle animation and also of the toggle cooldown.
     */
    private final int ANIM_DURATION = 300;
    private final int ANIM_OFFSET = 100;

    /**
     * Stays false until the first onLayout has collapsed the items, so later layouts leave the
     * item translations alone.
     */
    private boolean firstLayoutBuild = false;
    private boolean isOpen = false;
    /**
     * True for ANIM_DURATION ms after a toggle, so taps during a running animation are ignored.
     */
    private boolean hasCooldown = false;

    public WaterFabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterFabMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WaterFabMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //After the first layout only, collapse the menu items onto the main FAB
        if (!firstLayoutBuild) {
            firstLayoutBuild = true;

            // getY is read after super.onLayout, so it holds the laid-out top, and duration 0
            // applies the shift at once. This aligns tops only, whereas closing in toggleMenu
            // aligns centres.
            fabCup.animate().translationY(fabMain.getY() - fabCup.getY()).setDuration(0).start();
            fabLong.animate().translationY(fabMain.getY() - fabLong.getY()).setDuration(0).start();
            fabBottle.animate().translationY(fabMain.getY() - fabBottle.getY()).setDuration(0).start();
            fabCustom.animate().translationY(fabMain.getY() - fabCustom.getY()).setDuration(0).start();

            // Each label moves by its own offset and starts at alpha 0, so it is hidden while
            // collapsed.
            cupTv.animate().translationY(fabMain.getY() - cupTv.getY()).alpha(0.0f).setDuration(0).start();
            longTv.animate().translationY(fabMain.getY() - longTv.getY()).alpha(0.0f).setDuration(0).start();
            bottleTv.animate().translationY(fabMain.getY() - bottleTv.getY()).alpha(0.0f).setDuration(0).start();
            customTv.animate().translationY(fabMain.getY() - customTv.getY()).alpha(0.0f).setDuration(0).start();
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.view_fab_menu, this);

        // mContext must be set before setupTextViews, which reads preferences and resources
        // through it.
        mContext = context;

        cupTv = findViewById(R.id.cupTv);
        longTv = findViewById(R.id.longTv);
        bottleTv = findViewById(R.id.bottleTv);
        customTv = findViewById(R.id.customTv);

        setupTextViews();

        fabMain = findViewById(R.id.fab_main);
        fabCup = findViewById(R.id.fab_cup);
        fabLong = findViewById(R.id.fab_long);
        fabBottle = findViewById(R.id.fab_bottle);
        fabCustom = findViewById(R.id.fab_custom);

        fabMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Reads the saved water unit and picks its short label from water_options_short by enum
     * ordinal, so the array order must follow the enum order. Amounts are in ml and in fluid
     * ounces are rounded to the nearest whole number. customTv is not written here and keeps its
     * layout text.
     */
    public void setupTextViews(){
        WaterPreference wP = SharedPreferencesHelper.getWaterPreference(SharedPreferencesHelper.fetchSharedPrefs(mContext));
        String[] waterPrefLabels = mContext.getResources().getStringArray(R.array.water_options_short);
        String waterPrefLabel = waterPrefLabels[wP.ordinal()];
        int cupAmount = WaterLog.CUP_AMOUNT;
        int longAmount = WaterLog.LONG_AMOUNT;
        int bottleAmount = WaterLog.BOTTLE_AMOUNT;
        //Amounts are in ml; convert to fluid ounces when preferred
        if (wP.equals(WaterPreference.FluidOunce)) {
            cupAmount = Math.round(cupAmount / WaterFragment.FLUID_OUNCE);
            longAmount = Math.round(longAmount / WaterFragment.FLUID_OUNCE);
            bottleAmount = Math.round(bottleAmount / WaterFragment.FLUID_OUNCE);
        }
        cupTv.setText(cupAmount + " " + waterPrefLabel);
        longTv.setText(longAmount + " " + waterPrefLabel);
        bottleTv.setText(bottleAmount + " " + waterPrefLabel);
    }

    public void toggleMenu() {
        // The cooldown is set first, and a Handler on the current looper clears it after
        // ANIM_DURATION ms, so a second tap within that window does nothing.
        if (!hasCooldown) {
            hasCooldown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasCooldown = false;
                }
            }, ANIM_DURATION);

            // Labels are refreshed on every toggle, so a unit changed elsewhere shows the next
            // time the menu moves.
            setupTextViews();

            //Animation here
            int fabStartColor;
            int fabEndColor;
            // isOpen still holds the state before this toggle; it is flipped only after the
            // animations start.
            if (!isOpen) {
                // Translation 0 returns each item to its laid-out position.
                fabCup.animate().translationY(0).setDuration(ANIM_DURATION).start();
                fabLong.animate().translationY(0).setDuration(ANIM_DURATION).start();
                fabBottle.animate().translationY(0).setDuration(ANIM_DURATION).start();
                fabCustom.animate().translationY(0).setDuration(ANIM_DURATION).start();

                cupTv.animate().translationY(0).alpha(1.0f).setDuration(ANIM_DURATION).start();
                longTv.animate().translationY(0).alpha(1.0f).setDuration(ANIM_DURATION).start();
                bottleTv.animate().translationY(0).alpha(1.0f).setDuration(ANIM_DURATION).start();
                customTv.animate().translationY(0).alpha(1.0f).setDuration(ANIM_DURATION).start();

                fabStartColor = mContext.getResources().getColor(R.color.colorAccent);
                fabEndColor = mContext.getResources().getColor(R.color.colorFabRed);
            } else {
                // This offset centres each item on the main button. Example: main top 800 and
                // height 56, cup top 500 and height 40 gives 800 - 500 + 28 - 20 = 308 pixels
                // down. getY includes translation, which is 0 while the menu is open.
                fabCup.animate().translationY(fabMain.getY() - fabCup.getY() + getHalfHeight(fabMain) - getHalfHeight(fabCup)).setDuration(ANIM_DURATION).start();
                fabLong.animate().translationY(fabMain.getY() - fabLong.getY() + getHalfHeight(fabMain) - getHalfHeight(fabLong)).setDuration(ANIM_DURATION).start();
                fabBottle.animate().translationY(fabMain.getY() - fabBottle.getY() + getHalfHeight(fabMain) - getHalfHeight(fabBottle)).setDuration(ANIM_DURATION).start();
                fabCustom.animate().translationY(fabMain.getY() - fabCustom.getY() + getHalfHeight(fabMain) - getHalfHeight(fabCustom)).setDuration(ANIM_DURATION).start();

                // Labels use their button's offset, not their own, so each moves the same distance
                // as its button while fading out.
                cupTv.animate().translationY(fabMain.getY() - fabCup.getY() + getHalfHeight(fabMain) - getHalfHeight(fabCup)).alpha(0.0f).setDuration(ANIM_DURATION).start();
                longTv.animate().translationY(fabMain.getY() - fabLong.getY() + getHalfHeight(fabMain) - getHalfHeight(fabLong)).alpha(0.0f).setDuration(ANIM_DURATION).start();
                bottleTv.animate().translationY(fabMain.getY() - fabBottle.getY() + getHalfHeight(fabMain) - getHalfHeight(fabBottle)).alpha(0.0f).setDuration(ANIM_DURATION).start();
                customTv.animate().translationY(fabMain.getY() - fabCustom.getY() + getHalfHeight(fabMain) - getHalfHeight(fabCustom)).alpha(0.0f).setDuration(ANIM_DURATION).start();

                fabStartColor = mContext.getResources().getColor(R.color.colorFabRed);
                fabEndColor = mContext.getResources().getColor(R.color.colorAccent);
            }

            // ArgbEvaluator blends the two colours channel by channel, with a decelerating curve.
            // The update listener applies each interpolated colour to fabMain as a single-colour
            // tint list.
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(fabMain, "backgroundTint", fabStartColor, fabEndColor);
            backgroundColorAnimator.setDuration(ANIM_DURATION);
            backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
            backgroundColorAnimator.setInterpolator(new DecelerateInterpolator(2));
            backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int curColor = (int) valueAnimator.getAnimatedValue();
                    fabMain.setBackgroundTintList(ColorStateList.valueOf(curColor));
                }
            });
            backgroundColorAnimator.start();

            // getIsOpen reports the new state at once, even while the animation is still running.
            isOpen = !isOpen;

            //Rotates main FAB
            fabMain.animate().rotationBy(135).setDuration(ANIM_DURATION).start();
        }
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Used by the closing offset to align centres rather than tops.
     */
    private float getHalfHeight(View v) {
        return (float)v.getHeight() / 2;
    }

    /**
     * Listeners go directly on the item buttons, so tapping an item neither closes the menu nor
     * passes through the cooldown.
     */
    public void setFabCupOnClickListener(OnClickListener l) {
        fabCup.setOnClickListener(l);
    }

    public void setFabLongOnClickListener(OnClickListener l) {
        fabLong.setOnClickListener(l);
    }

    public void setFabBottleOnClickListener(OnClickListener l) {
        fabBottle.setOnClickListener(l);
    }

    public void setFabCustomOnClickListener(OnClickListener l) {
        fabCustom.setOnClickListener(l);
    }
}
