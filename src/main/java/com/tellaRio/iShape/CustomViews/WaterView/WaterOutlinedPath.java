package com.tellaRio.iShape.CustomViews.WaterView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.R;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

/**
 * A custom view for showing water level.
 * Draws the outline of a vector drawable and fills it with animated water.
 */
@SuppressWarnings("unused")
public class WaterOutlinedPath extends View {

    private static final String TAG = "WaterObject";

    private ValueAnimator animator;
    /**
     * Subtracted from the phase on every frame, so wave speed follows frame rate, not the
     * animator's duration.
     */
    private final float WAVE_SPEED = 0.05f;
    /**
     * The phase advances by PI every 400 px, so one full wave spans 800 px.
     */
    private final float WAVE_AMOUNT_ON_SCREEN = 400;
    /**
     * level is the filled fraction (0 empty, 1 full); speed is the running wave phase.
     */
    private float level, speed = 0;
    private float amplitude;
    private int progress, goal;

    private Context context;
    private boolean showText = true;
    private Paint wavePaint, drawablePaint;
    private Typeface bold;
    private Typeface normal;
    private Paint textPaint;
    private VectorMasterDrawable drawable;
    WaterOutlinedPathLevelAnimator animation;
    int drawableResId;

    private Path capPath;
    private Path drawablePath; // This is the outline of the whole object
    private Path wavePath; // This is the water inside the object
    RectF bottleBounds;
    float bottleTopY;

    public WaterOutlinedPath(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // init must run first: initAttr uses the context it stores.
        init(context);
        initAttr(attributeSet, 0);
    }

    public WaterOutlinedPath(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
        initAttr(attributeSet, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Animator for waves
        if (animator != null) {
            // Only one animator may run; two listeners would double the wave speed.
            animator.cancel();
        }

        animator = createAnimator();
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // drawablePath, used by onDraw, is only set here, so the drawable must be set before the
        // first measure. It needs an "outline" path; "cap" is optional.
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height); // Scales the drawable to required width and height
            drawablePath = drawable.getPathModelByName("outline").getPath();
            drawablePath.computeBounds(bottleBounds, false);
            bottleTopY = bottleBounds.top;
            PathModel capPathModel = drawable.getPathModelByName("cap");
            if(capPathModel != null) {
                capPath = capPathModel.getPath();
            } else {
                capPath = null;
            }
        } else {
            Log.e(TAG, "First initialize your desired icon with: waterObject.setDrawable();");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip affects every later draw, so it comes after the cap and outline; waves then
        // cover the black fill up to the water line.
        super.onDraw(canvas);
        // Without a drawable read at measure there is nothing to draw; onMeasure has logged it.
        if (drawablePath == null)
            return;
        // Filling with the cap color
        drawablePaint.setStyle(Paint.Style.FILL);
        drawablePaint.setColor(getResources().getColor(R.color.colorBottleCap));
        // Draw the cap
        if (capPath != null)
            canvas.drawPath(capPath, drawablePaint);
        // Drawing the outline filled in black
        drawablePaint.setColor(Color.BLACK);
        canvas.drawPath(drawablePath, drawablePaint);

        // Clipping canvas to the shape path: the filled area will be fixed to the shape
        canvas.clipPath(drawablePath);
        canvas.drawPath(wavePath, wavePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A wave cancelled at detach starts again when the view is back at the same size.
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animator for waves
        if (animator != null) {
            // Otherwise the listener keeps rebuilding the path and invalidating a detached view.
            animator.cancel();

        }
    }

    private void init(Context context) {
        this.context = context;

        bottleBounds = new RectF();
        wavePath = new Path();

        textPaint = new Paint();
        if (MainActivity.generalTypeFace != null){
            normal = Typeface.create(MainActivity.generalTypeFace, Typeface.NORMAL);
            bold = Typeface.create(MainActivity.generalTypeFace, Typeface.BOLD);
        }

        drawablePaint = new Paint();
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(getResources().getColor(R.color.colorWaterNew));
        amplitude = dp2px(5);
    }

    private void initAttr(AttributeSet attributeSet, int defStyle) {
        final TypedArray attr = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.WaterBottle, defStyle, 0);
        // -1 means the attribute is absent and no drawable is loaded.
        drawableResId = attr.getResourceId(R.styleable.WaterBottle_waterBottleDrawable, -1);
        attr.recycle();

        if (drawableResId != -1) {
            setDrawable(drawableResId);
        }
    }

    private ValueAnimator createAnimator() {
        // The animated values are never read; this only ticks frames, so interpolator and duration
        // do not shape the waves.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed -= WAVE_SPEED;
                setPath();
                invalidate();
            }
        });
        return animator;
    }

    private void setPath() {
        // Closed shape from bottom-left, up the left edge, along the sampled wave and down at the
        // right; onDraw's clip trims it to the outline.
        wavePath.reset();
        final float width = getWidth();
        float realHeight = bottleBounds.bottom - bottleTopY;
        calculateAmplitude();
        // Surface y is realHeight*(1 - level) plus 1 to 3 amplitudes below the top: at level 1
        // with amplitude 10.5 px it stays 10.5 to 31.5 px down.
        float waterLevel = (1 - level);
        wavePath.moveTo(0, bottleBounds.bottom);
        wavePath.lineTo(0, 0 + amplitude);
        float i = 0;
        while (i < width + 10) {
            // The wave phase is taken one step ahead of the current x
            float y = realHeight * waterLevel +
                    (float) (amplitude * 2 + amplitude * Math.sin(Math.PI * (i + 10) / WAVE_AMOUNT_ON_SCREEN + speed));

            wavePath.lineTo(i, y + bottleTopY);
            i += 10;
        }
        wavePath.lineTo(width, bottleBounds.bottom);
        wavePath.close();
    }

    private void calculateAmplitude() {
    }


    /*---------- api ----------*/

    public void setLevel(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }

    /**
     * how much water you have drunk
     */
    public int getProgress() {
        return progress;
    }

    /**
     * how much water you have drunk;
     * the level is animated to progress / goal
     */
    public void setProgress(int progress) {
        this.progress = progress;
        startAnimation();
    }
    public void setProgressNoAnim(int progress) {
        this.progress = progress;
        // The level goes at once to where setProgress's animation would end.
        if (goal != 0)
            new WaterOutlinedPathLevelAnimator(this, progress / (float) goal).applyTransformation(1, null);
        requestLayout();
    }

    /**
     * how much water you should drink
     */
    public int getGoal() {
        return goal;
    }

    /**
     * how much water you should drink;
     * the level is animated to progress / goal
     */
    public void setGoal(int goal) {
        this.goal = goal;
        startAnimation();
    }

    private void startAnimation() {
        if (goal != 0) {
            // Skipped when goal is 0 to avoid dividing by zero.
            float level = progress / (float) goal;
            animation = new WaterOutlinedPathLevelAnimator(this, level);
            this.startAnimation(animation);
        }
    }
    public void setDrawable(int resourceId) {
          drawable = new VectorMasterDrawable(context, resourceId);
          // drawablePath is read from it at the next measure.
          requestLayout();
    }

    private float dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    private float sp2px(float sp) {
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    public void setShowText(boolean showText){
        this.showText = showText;
    }
}
