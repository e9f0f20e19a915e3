package com.lordavia.doutu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing layer. Strokes are drawn into an ARGB_8888 bitmap the size of the view, created
 * on the first stroke; in eraser mode strokes clear the bitmap instead.
 */
public class CustomPaintView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap paintBit;
    private Canvas paintCanvas;
    private float lastX;
    private float lastY;

    public CustomPaintView(Context context) {
        this(context, null);
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.STROKE);
        // Round ends and joins, so a tap leaves a dot and segments join smoothly.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setEraser(boolean eraser) {
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /**
     * The drawing in view pixels, or null while nothing has been drawn.
     */
    public Bitmap getPaintBitmap() {
        return paintBit;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps what was drawn, in a bitmap of the new size.
        if (paintBit != null && w > 0 && h > 0) {
            Bitmap old = paintBit;
            createBitmap(w, h);
            paintCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintBit != null) {
            canvas.drawBitmap(paintBit, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paintBit == null) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return false;
            }
            createBitmap(getWidth(), getHeight());
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A dot (round cap), so a tap without moving leaves a mark.
                paintCanvas.drawPoint(x, y, paint);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                path.reset();
                path.moveTo(lastX, lastY);
                // Points batched into this event first, then the current one.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                paintCanvas.drawPath(path, paint);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The activity's click listener closes its open panel.
                performClick();
                return true;
            default:
                return true;
        }
    }

    private void createBitmap(int width, int height) {
        paintBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBit);
    }
}
