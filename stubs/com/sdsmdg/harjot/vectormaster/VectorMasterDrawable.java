// Stand-in for VectorMaster's VectorMasterDrawable: a vector drawable resource's named paths, scaled to its bounds.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads only vector viewport sizes and path name and data, skipping groups, their transforms and
 * clip paths, which the real drawable applies.
 */
public class VectorMasterDrawable extends Drawable {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Map<String, PathModel> mPathModels = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mViewportWidth;
    private float mViewportHeight;

    public VectorMasterDrawable(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("vector")) {
                    mViewportWidth = parser.getAttributeFloatValue(ANDROID_NS, "viewportWidth", 0f);
                    mViewportHeight = parser.getAttributeFloatValue(ANDROID_NS, "viewportHeight", 0f);
                } else if (parser.getName().equals("path")) {
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    String pathData = parser.getAttributeValue(ANDROID_NS, "pathData");
                    mPathModels.put(name, new PathModel(PathParser.createPathFromPathData(pathData)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read vector drawable " + resId, e);
        } finally {
            parser.close();
        }
    }

    /** Null when the drawable has no path of that name. */
    public PathModel getPathModelByName(String name) {
        return mPathModels.get(name);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, mViewportWidth, mViewportHeight), new RectF(bounds), Matrix.ScaleToFit.FILL);
        for (PathModel pathModel : mPathModels.values()) {
            pathModel.scale(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // All paths share one paint with default black fill; the real drawable draws each path
        // with its own fill and stroke colors.
        for (PathModel pathModel : mPathModels.values()) {
            canvas.drawPath(pathModel.getPath(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
