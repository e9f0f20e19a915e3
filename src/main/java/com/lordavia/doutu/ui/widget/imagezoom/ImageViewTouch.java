package com.lordavia.doutu.ui.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase with pinch zoom, which can be switched off.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /**
     * Largest zoom over the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector scaleDetector;
    private boolean scaleEnabled = true;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Turning zoom off also drops any zoom, so the image is back to its fitted size.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (!enabled) {
            suppMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Zooms about the focus point, keeping the total zoom between 1 (fitted) and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        float target = Math.max(1f, Math.min(MAX_ZOOM, current * factor));
        if (target <= 1f) {
            // Back at the fitted size: drop any leftover offset too.
            suppMatrix.reset();
        } else {
            // The focus point is in view pixels; the matrix works inside the padding.
            suppMatrix.postScale(target / current, target / current, focusX - getPaddingLeft(), focusY - getPaddingTop());
        }
        applyMatrix();
    }
}
