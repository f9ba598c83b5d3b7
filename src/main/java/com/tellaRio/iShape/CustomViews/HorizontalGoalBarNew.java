/*
 * Draws a goal row and a horizontal bar. The top row holds a bold title and the formatted goal
 * value on opposite sides; below it sits the current value, then a rounded track with a progress
 * line. The fill length comes from progressXPos, a pixel x-coordinate set through setProgressXPos,
 * and not from progress or goal. onMeasure sets that position to the bar's start once. Text
 * direction follows the saved app language, and right-to-left mirrors the layout. invalidate is
 * overridden to rebuild both paints, so every setter resets them before the next draw.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class HorizontalGoalBarNew extends View {
    private final static String INSTANCE_STATE = "saved_instance";
    private final static String INSTANCE_STROKE_WIDTH = "stroke_width";
    private final static String INSTANCE_SUFFIX = "suffix";
    private final static String INSTANCE_FINISHED_STROKE_COLOR = "finished_stroke_color";
    private final static String INSTANCE_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    private final static String INSTANCE_MAX = "max";
    private final static String INSTANCE_PROGRESS = "progress";
    private final static String INSTANCE_TEXT_COLOR = "text_color";
    private final static String INSTANCE_TEXT_SIZE = "text_size";
    private final static String INSTANCE_SUFFIX_TEXT_SIZE = "suffix_text_size";
    private final static String INSTANCE_BOTTOM_TEXT_SIZE = "bottom_text_size";
    private final static String INSTANCE_BOTTOM_TEXT = "bottom_text";
    private final static String INSTANCE_SUFFIX_TEXT_PADDING = "suffix_text_padding";
    private final static String INSTANCE_ARC_ANGLE = "arc_angle";

    /**
     * White is both the default progress colour and the sentinel that turns the gradient off in
     * onDraw.
     */
    private final int default_progress_color = Color.WHITE;
    private final int default_bg_color = Color.rgb(72, 106, 176);
    private final float default_stroke_height, default_progress_stroke_height;
    private final float default_goal_text_size, default_current_text_size;
    /**
     * 100dp is reported as the suggested minimum for both width and height.
     */
    private final int min_size;
    protected Paint textPaint;
    /**
     * The pixel x at which the progress line ends, measured from the left edge in both directions.
     */
    float progressXPos;
    private double progress = 0;
    private double goal;
    private int progressColor;
    private int endProgressColor;
    private int bgColor;
    private Paint paint;
    /**
     * Ensures onMeasure places the progress start only on the first measure, so later measures do
     * not reset a position set by the caller.
     */
    private boolean callOnce = false;
    private boolean isLtr;
    private float arcBottomHeight;

    /**
     * These multipliers space the rows. The current value's baseline sits at 1.75 × the title
     * height, and the bar sits below 1.5 × the current text's height.
     */
    private final float titleTextMultiplier = 1.75f;
    private final float currentTextMultiplier = 1.5f;

    private String goalTitle = "";
    private String goalUnit = "";

    private float progressStrokeHeight;
    private float bgStrokeHeight;
    DecimalFormat df = FoodUtils.getTwoPointDecimalFormat();
    /**
     * Read from MainActivity when the view is constructed.
     */
    private Typeface typeface = MainActivity.generalTypeFace;


    //region Constructors

    public HorizontalGoalBarNew(Context context) {
        this(context, null);
    }

    public HorizontalGoalBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGoalBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        String currentLanguage = SharedPreferencesHelper.getCurrentLanguage(getContext());
        // Direction comes from the language stored in preferences, not from the view's own layout
        // direction.
        isLtr = TextUtils.getLayoutDirectionFromLocale(new Locale(currentLanguage)) == View.LAYOUT_DIRECTION_LTR;

        default_stroke_height = dp2px(getResources(), 4);
        default_progress_stroke_height = dp2px(getResources(), 7);
        default_goal_text_size = sp2px(getResources(), 15);
        default_current_text_size = sp2px(getResources(), 12);
        min_size = (int) dp2px(getResources(), 100);

        // Load attributes
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HorizontalGoalBarNew,
                defStyleAttr, 0);

        initByAttributes(attributes);
        // The TypedArray is recycled only after every attribute has been read.
        attributes.recycle();

        initPainters();
    }

    protected void initByAttributes(TypedArray attributes) {
        bgColor = attributes.getColor(R.styleable.HorizontalGoalBarNew_hgbGoalTrackColor, getResources().getColor(R.color.bar_empty_progress_color));
        bgStrokeHeight = attributes.getDimension(R.styleable.HorizontalGoalBarNew_hgbGoalTrackHeight, default_stroke_height);
        progressColor = attributes.getColor(R.styleable.HorizontalGoalBarNew_hgbProgressColor, default_progress_color);
        endProgressColor = attributes.getColor(R.styleable.HorizontalGoalBarNew_hgbProgressEndColor, default_progress_color);
        progressStrokeHeight = attributes.getDimension(R.styleable.HorizontalGoalBarNew_hgbProgressHeight, default_progress_stroke_height);

        // The title and unit may be null when the attributes are absent; they are turned into ""
        // before measuring and drawing.
        goalTitle = attributes.getString(R.styleable.HorizontalGoalBarNew_hgbGoalTitle);

        goalUnit = attributes.getString(R.styleable.HorizontalGoalBarNew_hgbGoalValueUnit);

        // These setters call the overridden invalidate, which already creates the paints before
        // initPainters runs below.
        setProgress(attributes.getFloat(R.styleable.HorizontalGoalBarNew_hgbProgress, 0));
        setGoal(attributes.getFloat(R.styleable.HorizontalGoalBarNew_hgbGoalValue, 0));
    }

    protected void initPainters() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.specialBlack));
        textPaint.setTextSize(default_goal_text_size);
        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        textPaint.setAntiAlias(true);

        //Main paint
        paint = new Paint();
        paint.setColor(default_bg_color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
    //endregion

    public void invalidate() {
        initPainters();
        super.invalidate();
    }

    //region Get & Setters

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();

    }

    public double getGoal() {
        return goal;
    }

    public void setGoal(double goal) {
        // A goal of zero or below is ignored and the previous goal is kept; the initial goal is 0.
        if (goal > 0) {
            this.goal = goal;
            invalidate();
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int finishedStrokeColor) {
        this.progressColor = finishedStrokeColor;
        invalidate();
    }
    //endregion


    public boolean getIsLtr() {
        return isLtr;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return min_size;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return min_size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int width = MeasureSpec.getSize(widthMeasureSpec);

        textPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        textPaint.setTextSize(default_current_text_size);

        // For example, a 14.5px progress stroke, a 30px goal row and 24px current text give 14.5 +
        // 52.5 + 36 = 103px.
        int height = (int) ((progressStrokeHeight)+ (setupGoalTitleTextForDraw() * titleTextMultiplier) + (setupCurrentTextForDraw() * currentTextMultiplier));

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);


        if (!callOnce) {
            // Places the progress at its starting edge: 0 for left-to-right, or the width minus
            // half the stroke for right-to-left.
            setProgressXPos( (isLtr) ?   0 : width - (progressStrokeHeight / 2));
            invalidate();
            callOnce = true;
        }
    }

    /**
     * Returns the taller of the goal-value and title bounds. It leaves the paint black, bold and
     * at goal size, and onDraw draws the title with that paint straight after.
     */
    private int setupGoalTitleTextForDraw() {
        textPaint.setColor(getResources().getColor(R.color.specialBlack));
        textPaint.setTextSize(default_goal_text_size);

        goalTitle = (goalTitle == null) ? "" : goalTitle;
        goalUnit = (goalUnit == null) ? "" : goalUnit;
        String text_goal_text = df.format(goal) + " " + goalUnit;

        Rect goalTextBounds = new Rect();
        textPaint.getTextBounds(text_goal_text, 0, text_goal_text.length(), goalTextBounds);

        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        Rect goalTitleBounds = new Rect();
        textPaint.getTextBounds(goalTitle, 0, goalTitle.length(), goalTitleBounds);
        return (Math.max(goalTitleBounds.height(), goalTextBounds.height()));
    }

    /**
     * Measures with the raw progress value and leaves the paint at the current-text size.
     */
    private int setupCurrentTextForDraw() {
        textPaint.setTextSize(default_current_text_size);
        Rect currentValueBounds = new Rect();
        goalUnit = (goalUnit == null) ? "" : goalUnit;
        String text_current = progress + " " + goalUnit;
        textPaint.getTextBounds(text_current, 0, text_current.length(), currentValueBounds);
        return currentValueBounds.height();
    }

    public float getProgressXPos() {
        return progressXPos;
    }

    public void setProgressXPos(float progressXPos) {
        this.progressXPos = progressXPos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        goalTitle = (goalTitle == null) ? "" : goalTitle;
        goalUnit = (goalUnit == null) ? "" : goalUnit;

        String text_goal_text = df.format(goal) + " " + goalUnit;

        String text_current = df.format(progress) + " " + goalUnit;

        float measuredGoalTitleTextHeight = setupGoalTitleTextForDraw();


        float goalTitleXPos = 0;
        if (!isLtr) {
            // In right-to-left layouts the title is right-aligned and the goal value moves to the
            // left edge.
            goalTitleXPos = getWidth() - textPaint.measureText(goalTitle);
        }
        // The baseline is the text height, so the text's top sits near the view's top.
        canvas.drawText(goalTitle, goalTitleXPos, measuredGoalTitleTextHeight, textPaint);

        textPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        textPaint.setColor(getResources().getColor(R.color.specialGrey));

        float goalTextXPos = 0;
        if (isLtr) {
            goalTextXPos = getWidth() - textPaint.measureText(text_goal_text);
        }
        canvas.drawText(text_goal_text, goalTextXPos, measuredGoalTitleTextHeight, textPaint);

        float measuredCurrentTextHeight = setupCurrentTextForDraw();

        // Center the current text on the progress position, kept inside the view
        final float textWidth = textPaint.measureText(text_current);
        // Centring can push the text off an edge. For example, x 10 with a 60px text gives −20,
        // which is clamped to 0.
        float textXPos = getProgressXPos() - textWidth / 2;
        if (textXPos <= 0) {
            textXPos = 0;
        }

        if (textWidth + textXPos >= getWidth()) {
            textXPos = getWidth() - textWidth;
        }

        canvas.drawText(text_current, textXPos, ((measuredGoalTitleTextHeight * titleTextMultiplier) + measuredCurrentTextHeight), textPaint);

        float startX = progressStrokeHeight / 2;
        float endBarX = getWidth() - progressStrokeHeight / 2;
        float lineStartX = (isLtr) ? startX : endBarX;
        // Centre line of the bar: below both text rows plus half the progress stroke.
        float y = (measuredGoalTitleTextHeight * titleTextMultiplier) + (measuredCurrentTextHeight * currentTextMultiplier) + (progressStrokeHeight / 2);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // The shader is cleared so the track draws in flat bgColor even if a gradient was left on
        // this paint.
        paint.setShader(null);
        paint.setColor(bgColor);
        paint.setStrokeWidth(bgStrokeHeight);
        // The track always runs the full length, from the start edge to the far end.
        canvas.drawLine(lineStartX, y, caluclateProgressMaxPos(), y, paint);

        //Draw progress only if the starting point is further than the starting point of the bg bar
        if ((isLtr && getProgressXPos() > startX) || (!isLtr && getProgressXPos() < endBarX)) {
            paint.setColor(progressColor);

            // The default end colour draws a solid bar. A gradient is used only when a different
            // end colour is set.
            if (endProgressColor != default_progress_color) {
                // The gradient spans only from the bar's start to the current progress x. CLAMP
                // holds the end colour beyond that point.
                Shader shader = new LinearGradient(lineStartX, 0, getProgressXPos(), 0, progressColor, endProgressColor, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }
            paint.setStrokeWidth(progressStrokeHeight);

            //If the position is too far (past the end of the bar)
            if ((isLtr && getProgressXPos() > endBarX) || (!isLtr && getProgressXPos() < startX)) {
                // Clamps the stored position to the bar's far end. The field is set directly: the
                // setter's invalidate would rebuild the paint set up above.
                this.progressXPos = caluclateProgressMaxPos();
            }
            canvas.drawLine(lineStartX, y, getProgressXPos(), y, paint);
        }
    }

    public float caluclateProgressMaxPos(){
        // The ends are inset by half the stroke so that the round cap, which extends past each
        // endpoint, stays inside the view.
        return (isLtr) ? getWidth()-(progressStrokeHeight / 2) : progressStrokeHeight / 2;
    }

    private float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    private float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so text sizes follow the user's font scale.
        return sp * scale;
    }
}
