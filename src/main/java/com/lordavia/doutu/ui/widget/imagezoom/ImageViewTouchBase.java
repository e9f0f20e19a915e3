package com.lordavia.doutu.ui.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that places its image with its own matrix (ScaleType.MATRIX). The base matrix fits the
 * image to the view; a second, supplementary matrix holds any zoom on top of it.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /**
         * The whole image scaled (up or down) to fit inside the view, centred.
         */
        FIT_TO_SCREEN
    }

    /**
     * Maps bitmap pixels to the content area for the current display type.
     */
    protected final Matrix baseMatrix = new Matrix();
    /**
     * Zoom applied after baseMatrix, in view pixels; identity when not zoomed.
     */
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    public void setDisplayType(DisplayType type) {
        if (type == null) {
            type = DisplayType.FIT_TO_SCREEN;
        }
        displayType = type;
        suppMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * The bitmap-to-view matrix used to draw the image right now: scale and translate only. The
     * returned matrix is a copy.
     */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(baseMatrix);
        matrix.postConcat(suppMatrix);
        // ImageView draws the matrix inside the padding.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also reached from the ImageView constructor (android:src), before this class's fields
        // exist.
        if (baseMatrix != null) {
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        suppMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * Recomputes baseMatrix for the current drawable and size, then applies it.
     */
    protected void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float[] size = getBitmapSize(drawable);
        if (size != null && viewWidth > 0 && viewHeight > 0 && displayType == DisplayType.FIT_TO_SCREEN) {
            float scale = Math.min(viewWidth / size[0], viewHeight / size[1]);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - size[0] * scale) / 2f, (viewHeight - size[1] * scale) / 2f);
        }
        applyMatrix();
    }

    /**
     * Hands base and zoom to the ImageView. ImageView draws the drawable at its intrinsic size,
     * which may differ from the bitmap's pixel size (density), so that ratio is put in front.
     */
    protected void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        float[] size = getBitmapSize(drawable);
        if (size != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            displayMatrix.preScale(size[0] / drawable.getIntrinsicWidth(), size[1] / drawable.getIntrinsicHeight());
        }
        setImageMatrix(displayMatrix);
    }

    /**
     * Width and height in bitmap pixels (intrinsic size for other drawables), or null when there
     * is no image with a size.
     */
    private float[] getBitmapSize(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            width = ((BitmapDrawable) drawable).getBitmap().getWidth();
            height = ((BitmapDrawable) drawable).getBitmap().getHeight();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new float[]{width, height};
    }
}
