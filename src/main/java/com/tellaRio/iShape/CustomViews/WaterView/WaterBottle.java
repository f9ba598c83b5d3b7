/*
 * Draws a vector-drawable bottle that fills with an animated sine wave up to a share of a goal,
 * with the progress and goal written in its middle. onMeasure sizes the drawable and reads its
 * "outline" and optional "cap" paths. onSizeChanged starts an endless animator; each tick shifts
 * the wave phase, rebuilds wavePath from level and the outline bounds, and invalidates. onDraw
 * paints the cap, the outline, the wave clipped to the outline, and the text. setProgress and
 * setGoal run a WaterObjectLevelAnimator that moves level toward progress/goal and requests layout
 * at each step.
 */
package com.tellaRio.iShape.CustomViews.WaterView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class WaterBottle extends View {

    private static final String TAG = "WaterObject";

    private Typeface normal;
    private Typeface bold;

    private Paint textPaint;

    private Paint wavePaint;
    private Path wavePath;

    private Paint drawablePaint;
    private VectorMasterDrawable drawable;
    int drawableResId; //The drawable to display.
    private Path drawablePath;
    private Path capPath;

    /**
     * Raw amount drawn as the big number; the water height follows level, which the level
     * animation moves toward progress/goal.
     */
    private int progress;
    private int goal;
    /**
     * Fill fraction of the outline height: 0 puts the wave below the bottle bottom, 1 puts it just
     * under the top, and the level animator may set 1.1.
     */
    private float level;
    /**
     * Wave half-height in pixels, set once from 5 dp in init.
     */
    private float amplitude;
    /**
     * Bounds of the outline path at the last measure; setPath spreads the water between bottleTopY
     * and its bottom.
     */
    RectF bottleBounds;
    float bottleTopY;

    private ValueAnimator animator;
    WaterObjectLevelAnimator animation;

    private Context context;

    /**
     * Phase step in radians applied once per animator frame, not per unit of time, so the drift
     * speed follows the frame rate.
     */
    private final float WAVE_SPEED = 0.05F;
    /**
     * Half a wavelength in pixels: the sine argument grows by π every 400 px, so one full wave
     * spans 800 px and a 400 px wide view shows half a wave.
     */
    private final float WAVE_AMOUNT_ON_SCREEN = 400F;

    /**
     * Current wave phase in radians; it only decreases, by WAVE_SPEED per frame.
     */
    private float speed = 0F;

    private boolean showText = true;

    public WaterBottle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttr(attrs, 0);
    }

    public WaterBottle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
        initAttr(attrs, defStyle);
    }

    /**
     * The first layout with a real size lands here, so the wave starts only once getWidth is
     * known; any running animator is cancelled first so two never shift the phase together.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(animator!=null){
            animator.cancel();
        }
        animator = createAnimator();
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width  = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (drawable != null) {
            // The drawable takes the measured size before its paths are read; bottleBounds and
            // bottleTopY computed here feed every later setPath call.
            drawable.setBounds(0, 0, width, height);
            drawablePath = drawable.getPathModelByName("outline").getPath();
            drawablePath.computeBounds(bottleBounds, false);
            bottleTopY = bottleBounds.top;
            PathModel capPathModel = drawable.getPathModelByName("cap");
            // A drawable with no "cap" path draws only its outline; capPath is cleared so a cap
            // from an earlier drawable is not kept.
            if(capPathModel != null){
                capPath  = capPathModel.getPath();
            } else {
                capPath = null;
            }
        }
        else {
            Log.e(TAG, "First initialize your desired icon with: waterObject.setDrawable();");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a drawable read at measure there is nothing to draw; onMeasure has logged it.
        if (drawablePath == null)
            return;

        drawablePaint.setStyle(Paint.Style.FILL);
        // The cap is painted first, then the bottle body over it.
        drawablePaint.setColor(getResources().getColor(R.color.colorBottleCap));
        if(capPath != null){
            canvas.drawPath(capPath, drawablePaint);
        }
        drawablePaint.setColor(getResources().getColor(R.color.colorBottle));
        canvas.drawPath(drawablePath, drawablePaint);

        // Clipping after the outline is painted keeps the wave, and the text drawn later, inside
        // the bottle shape.
        canvas.clipPath(drawablePath);

        // Draw wave:
        canvas.drawPath(wavePath, wavePaint);

        if(showText){
            // The unit suffix is read from shared preferences on every draw; the enum ordinal is
            // the array index, so the short-option array must list units in WaterPreference order.
            WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(SharedPreferencesHelper.fetchSharedPrefs(context));
            String suf = getResources().getStringArray(R.array.water_options_short)[waterPreference.ordinal()];

            textPaint.setTypeface(bold);
            textPaint.setColor(getResources().getColor(R.color.colorWaterText));
            textPaint.setTextSize(sp2px(27F));
            String progress_s = String.valueOf(progress);
            // ascent is negative, so this sum is negative: ascent -50 and descent 13 give -37, and
            // on a 300 px high view the baseline lands at 168.5, which centres the glyphs at 150.
            float progressTextHeight = textPaint.descent() + textPaint.ascent();
            float baseline = (getHeight() - progressTextHeight) / 2;
            canvas.drawText(progress_s, (getWidth() - textPaint.measureText(progress_s)) / 2, baseline, textPaint);

            textPaint.setTextSize(sp2px(14F));
            textPaint.setTypeface(normal);
            String goal_s = "" + getResources().getString(R.string.ofText) +" " + goal + " " + suf;
            // The goal line sits half the big number's height below its baseline plus its own
            // height: with -37 above and -19 here, lower is 168.5 + 18.5 + 19 = 206.
            float lower = baseline - (progressTextHeight * 0.5F) - (textPaint.descent() + textPaint.ascent());
            canvas.drawText(goal_s, (getWidth() - textPaint.measureText(goal_s)) / 2, lower, textPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A wave cancelled at detach starts again when the view is back at the same size.
        if(animator!=null){
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animator!=null){
            animator.cancel();
        }
    }

    /**
     * Must run before initAttr, which reads context and may call setDrawable. Without
     * generalTypeFace both typefaces stay null, and setTypeface(null) falls back to the default
     * typeface.
     */
    private void init(Context context){
        this.context = context;

        bottleBounds = new RectF();

        wavePath = new Path();

        textPaint = new Paint();
        if(MainActivity.generalTypeFace != null) {
            this.normal = Typeface.create(MainActivity.generalTypeFace, Typeface.NORMAL);
            this.bold = Typeface.create(MainActivity.generalTypeFace, Typeface.BOLD);
        }

        drawablePaint = new Paint();

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(getResources().getColor(R.color.colorWaterNew));

        amplitude = dp2px(5);
    }

    private void initAttr(AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WaterBottle,
                defStyle, 0);

        // -1 means no drawable was set.
        drawableResId = attributes.getResourceId(R.styleable.WaterBottle_waterBottleDrawable, -1);

        // Recycled before setDrawable, which no longer needs the attributes.
        attributes.recycle();

        if (drawableResId != -1) {
            setDrawable(drawableResId);
        }
    }

    /**
     * The 0 to 100 value, interpolator and 5 s duration only pace the callbacks. Each callback
     * moves the phase by 0.05 rad, about 6.4 px at 800 px per wave, so the crests travel to the
     * right.
     */
    private ValueAnimator createAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        long duration = 5000L;
        valueAnimator.setDuration(duration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = speed - WAVE_SPEED;
                setPath();
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * Builds a closed polygon from the bottom-left, along the wave in 10 px steps, and down to the
     * bottom-right; onDraw fills it inside the clip. Each point's y is bottleTopY + (1 - level) ×
     * outline height + 2·amplitude + amplitude·sin(...). With top 20, height 200, level 0.5 and
     * amplitude 10.5, the wave stays between 130.5 and 151.5.
     */
    private void setPath() {
        wavePath.reset();

        float waveX = getWidth(); //[px]
        //Bottom bounds of the bottle:
        float bottleBottomY = bottleBounds.bottom;
        float bottleWaterHeight = bottleBottomY - bottleTopY;
        calculateAmplitude();

        wavePath.moveTo(0, bottleBottomY);
        wavePath.lineTo(0, amplitude);

        final float heightWithoutWave = (1 - level);
        float x = 0F;
        // The loop runs past the right edge so the last point is at or beyond getWidth; a width of
        // 395 gives points up to x = 400.
        while (x < waveX + 10F) {
            // The wave phase is taken one step ahead of the drawn x.
            float waveY = (float)(2 * amplitude + amplitude * Math.sin(((x + 10F) * Math.PI / WAVE_AMOUNT_ON_SCREEN) + speed));
            waveY = heightWithoutWave * bottleWaterHeight + waveY;
            waveY += bottleTopY;
            wavePath.lineTo(x, waveY);
            x += 10;
        }
        wavePath.lineTo(waveX, bottleBottomY);
        wavePath.close();
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        startAnimation();
    }

    /**
     * Changes only the number drawn; level is untouched, so the water stays where it is.
     */
    public void setProgressNoAnim(int progress){
        this.progress = progress;
        this.requestLayout();
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
        startAnimation();
    }

    /**
     * A goal of 0 would divide by zero, so level is left as it is; progress 750 with goal 2000
     * targets 0.375. The animator starts from the current level, so a call made mid-animation
     * continues from where the water is.
     */
    private void startAnimation() {
        if (goal != 0) {
            float levelByGoal = ((float)progress/goal);

            animation = new WaterObjectLevelAnimator(this, levelByGoal);
            startAnimation(animation);
        }
    }

    private void calculateAmplitude() {}

    /**
     * The new drawable's paths are read only at the next measure, which is requested here.
     */
    public void setDrawable(int drawableResId) {
        drawable = new VectorMasterDrawable(context, drawableResId);
        requestLayout();
    }

    private float dp2px(float dp){
        // Adds 0.5 but returns a float, so nothing is rounded: 5 dp at density 2 gives 10.5 px.
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    private float sp2px(float sp){
        // Uses scaledDensity, so text sizes follow the user's font scale.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Takes effect at the next draw; no invalidate is requested here.
     */
    public void setShowText(boolean showText){
        this.showText = showText;
    }
}
