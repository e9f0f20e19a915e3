/*
 * Draws a solid dot centred in the view that previews the brush: its diameter follows the stroke
 * width and its colour follows the stroke colour. Each setter stores the value and calls
 * invalidate, onDraw reads the current values on the next draw, and the getters return what was
 * stored.
 */
package com.lordavia.doutu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Brush preview: a dot as wide as the stroke, in the stroke colour, in the middle of the view.
 */
public class PaintModeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeColor = Color.RED;
    private float strokeWidth = 10f;

    public PaintModeView(Context context) {
        this(context, null);
    }

    public PaintModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * FILL rather than stroke, so the circle is drawn as a solid dot and not as a ring.
     */
    public PaintModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
    }

    public void setPaintStrokeColor(int color) {
        strokeColor = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Only the field changes: the paint fills the circle, so the width is used as the diameter in
     * onDraw and never as a stroke width.
     */
    public void setPaintStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot's diameter is the stroke width.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f, paint);
    }
}
