/*
 * Draws a black-outlined vector shape whose "bounds" path holds an animated sine-wave fill, with
 * an optional cap. onMeasure sizes the drawable and takes the water area from "bounds" and the
 * outline from "outline". onSizeChanged starts the endless phase animator that rebuilds wavePath
 * each frame. onDraw paints the cap, the outlines, the wave clipped to "bounds", then the outlines
 * again, and writes no text. Level moves toward progress/goal through WaterOutlinedLevelAnimator.
 */
package com.tellaRio.iShape.CustomViews.WaterView;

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
import com.tellaRio.iShape.Utils.Utils;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class WaterOutlined extends View {

    private static final String TAG = "WaterObject";
    private int progress, goal;
    private Context context;
    WaterOutlinedLevelAnimator animation;
    private Typeface normal;
    private Paint drawablePaint;
    private Paint textPaint;
    private boolean showText;
    private Paint wavePaint;
    private Typeface bold;
    /**
     * level is the fill fraction of the "bounds" height; speed is the wave phase in radians,
     * lowered each frame.
     */
    private float level, amplitude, speed;
    /**
     * Phase step per animator frame, assigned in both constructors because a final field without
     * an initializer must be set in each.
     */
    private final float WAVE_SPEED;
    private ValueAnimator animator;
    /**
     * Half a wavelength in pixels, so one full wave spans 800 px.
     */
    private final float WAVE_AMOUNT_ON_SCREEN;
    private VectorMasterDrawable drawable;
    private Path wavePath, capPath, outlinePath;
    int drawableResId;
    /**
     * The "bounds" path from the last measure: it sets the wave's vertical range and the clip,
     * while the visible lines come from the "outline" paths.
     */
    private Path drawablePath;
    float bottleTopY;
    RectF bottleBounds;


    public WaterOutlined(Context context, AttributeSet attrs) {
        super(context, attrs);
        WAVE_SPEED = 0.05F;
        WAVE_AMOUNT_ON_SCREEN = 400.f;
        speed = 0.0F;

        showText = true;
        init(context);
        initAttr(attrs, 0);
    }

    public WaterOutlined(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WAVE_SPEED = 0.05F;
        WAVE_AMOUNT_ON_SCREEN = 400.f;
        speed = 0.0F;

        showText = true;
        init(context);
        initAttr(attrs, defStyle);
    }

    /**
     * The first sized layout starts the wave here; any earlier animator is cancelled so the phase
     * is shifted only once per frame.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.animator != null) {
            this.animator.cancel();
        }

        this.animator = this.createAnimator();
        this.animator.start();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if (this.drawable != null) {
            this.drawable.setBounds(0, 0, width, height);
            // bottleBounds follow the "bounds" path, not the visible outline, so the water height
            // is a share of that area.
            drawablePath = this.drawable.getPathModelByName("bounds").getPath();
            drawablePath.computeBounds(bottleBounds, false);
            bottleTopY = bottleBounds.top;
            outlinePath = drawable.getPathModelByName("outline").getPath();
            PathModel capPathModel = drawable.getPathModelByName("cap");
            // A drawable without "cap" draws no cap; the field is cleared so an earlier drawable's
            // cap is not kept.
            if (capPathModel != null) {
                this.capPath = capPathModel.getPath();
            } else {
                this.capPath = null;
            }
        } else {
            Log.e(TAG, "First initialize your desired icon with: waterObject.setDrawable();");
        }

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a drawable read at measure there is nothing to draw; onMeasure has logged it.
        if (drawablePath == null)
            return;
        drawablePaint.setStyle(Paint.Style.FILL);
        drawablePaint.setColor(getResources().getColor(R.color.colorShakerCap));
        if (this.capPath != null) {
            canvas.drawPath(capPath, this.drawablePaint);
        }

        drawablePaint.setColor(Color.BLACK);

        // The outlines are painted before the clip, so the parts outside "bounds" show. outline1
        // to outline3 are looked up by name on every frame rather than at measure.
        canvas.drawPath(outlinePath, this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline1").getPath(), this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline2").getPath(), this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline3").getPath(), this.drawablePaint);

        drawablePaint.setColor(Color.TRANSPARENT);

        canvas.drawPath(drawablePath, drawablePaint);

        // The clip holds for the rest of this draw, so the wave and the second outline pass stay
        // inside "bounds".
        canvas.clipPath(drawablePath);
        // Draw wave:
        canvas.drawPath(this.wavePath, this.wavePaint);

        // Painted again after the wave, so where the outlines fall inside "bounds" they lie on top
        // of the water.
        drawablePaint.setColor(Color.BLACK);
        canvas.drawPath(outlinePath, this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline1").getPath(), this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline2").getPath(), this.drawablePaint);
        canvas.drawPath(drawable.getPathModelByName("outline3").getPath(), this.drawablePaint);

    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A wave cancelled at detach starts again when the view is back at the same size.
        if (this.animator != null) {
            this.animator.start();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animator != null) {
            this.animator.cancel();
        }

    }

    /**
     * Must run before initAttr, which uses context and may call setDrawable; amplitude comes from
     * 5 dp.
     */
    private void init(Context context) {
        this.context = context;
        bottleBounds = new RectF();
        this.wavePath = new Path();
        this.textPaint = new Paint();
        if (MainActivity.generalTypeFace != null) {
            this.normal = Typeface.create(MainActivity.generalTypeFace, Typeface.NORMAL);
            this.bold = Typeface.create(MainActivity.generalTypeFace, Typeface.BOLD);
        }

        this.drawablePaint = new Paint();
        this.wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.wavePaint.setColor(this.getResources().getColor(R.color.colorWaterNew));
        this.amplitude = Utils.dp2px(this.getResources(), 5.0F);
    }

    private void initAttr(AttributeSet attrs, int defStyle) {
        // Reads the same WaterBottle styleable as the bottle view, so layouts choose the shape
        // with waterBottleDrawable; -1 means none.
        TypedArray attributes = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaterBottle, defStyle, 0);
        this.drawableResId = attributes.getResourceId(R.styleable.WaterBottle_waterBottleDrawable, -1);
        attributes.recycle();
        if (this.drawableResId != -1) {
            this.setDrawable(this.drawableResId);
        }

    }

    /**
     * The animated value is never read. Each frame only lowers speed by 0.05 rad, so the wave
     * drifts per frame.
     */
    private ValueAnimator createAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 100.0F);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        long duration = 5000L;
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = speed - WAVE_SPEED;
                setPath();
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * Same wave formula as the bottle: with top 0, height 300, level 0.25 and amplitude 10, y =
     * 225 + 20 + 10·sin(...), so the wave lies between 235 and 255.
     */
    private void setPath() {
        this.wavePath.reset();
        float waveX = this.getWidth();
        float bottleBottomY = bottleBounds.bottom;
        float bottleWaterHeight = bottleBottomY - bottleTopY;
        this.calculateAmplitude();
        wavePath.moveTo(0.0F, bottleBottomY);
        wavePath.lineTo(0.0F, amplitude);

        float heightWithoutWave = (1 - level);
        float x = 0.0F;

        // Steps go past the right edge; a 400 px width gives 41 points, from x = 0 to 400.
        while (x < waveX + 10.0F) {
            // The wave phase is taken one step ahead of the drawn x.
            float waveY = (float) ((2 * amplitude) + this.amplitude * Math.sin((x + 10.0F) * Math.PI / WAVE_AMOUNT_ON_SCREEN + this.speed));
            waveY = (heightWithoutWave * bottleWaterHeight) + waveY;
            waveY += bottleTopY;
            this.wavePath.lineTo(x, waveY);
            x += 10.0F;
        }

        this.wavePath.lineTo(waveX, bottleBottomY);
        this.wavePath.close();
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getLevel() {
        return this.level;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.startAnimation();
    }

    /**
     * Only the stored number changes; level, and so the water, stays put.
     */
    public void setProgressNoAnim(int progress) {
        this.progress = progress;
        this.requestLayout();
    }

    public int getGoal() {
        return this.goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
        this.startAnimation();
    }

    /**
     * A goal of 0 is skipped to avoid dividing by zero; progress 3 of goal 4 targets 0.75,
     * starting from the current level.
     */
    private void startAnimation() {
        if (this.goal != 0) {
            float levelByGoal = (float) this.progress / this.goal;
            this.animation = new WaterOutlinedLevelAnimator(this, levelByGoal);
            this.startAnimation(this.animation);
        }

    }

    /**
     * The new drawable's paths are read only at the next measure, which is requested here.
     */
    public void setDrawable(int drawableResId) {
        this.drawable = new VectorMasterDrawable(this.context, drawableResId);
        this.requestLayout();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    private void calculateAmplitude() {}
}
