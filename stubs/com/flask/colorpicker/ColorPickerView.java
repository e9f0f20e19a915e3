// Stand-in for the ColorPicker library's ColorPickerView: draws a "flower" colour wheel of dots
// (hue by angle, saturation by distance from the centre, full value) in `density` rings, and lets
// the user pick a colour by touching it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * Only FLOWER is defined here, and buildDots() never reads wheelType, so every wheel is drawn
     * alike; the library also offers CIRCLE and draws each type with its own renderer.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int DEFAULT_DENSITY = 10;

    private int density = DEFAULT_DENSITY;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    /** Marker position: angle in degrees and distance from the centre as a fraction of the outer ring. */
    private float markerAngle;
    private float markerDistance;

    private final List<Dot> dots = new ArrayList<>();
    private boolean dotsDirty = true;
    private float centerX;
    private float centerY;
    private float outerRingRadius;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static class Dot {
        float x;
        float y;
        float radius;
        float angle;
        float distance;
        int color;
    }

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setInitialColor(selectedColor);
    }

    // The dialog builder (ColorPickerDialogBuilder) configures the view through these.

    public void setInitialColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        markerAngle = hsv[0];
        markerDistance = hsv[1];
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        dotsDirty = true;
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        dotsDirty = true;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(250 * getResources().getDisplayMetrics().density);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? defaultSize : MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dotsDirty = true;
    }

    private void buildDots() {
        dots.clear();
        dotsDirty = false;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(contentWidth, contentHeight) / 2f;
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
        if (maxRadius <= 0) {
            outerRingRadius = 0;
            return;
        }
        // Ring spacing leaves room for the outer ring's dots inside the view.
        float step = maxRadius / (density - 0.5f);
        outerRingRadius = step * (density - 1);
        float[] hsv = new float[]{0f, 0f, 1f};
        for (int ring = 0; ring < density; ring++) {
            float ringRadius = ring * step;
            float saturation = ring / (float) (density - 1);
            // About one dot per step of circumference, so neighbouring dots do not overlap.
            int count = ring == 0 ? 1 : Math.max(6, Math.round((float) (2 * Math.PI * ring)));
            // Flower petals: outer dots are a little larger, odd rings are turned half a dot.
            float dotRadius = step * (0.3f + 0.18f * saturation);
            float turn = ring % 2 == 1 ? 0.5f : 0f;
            for (int i = 0; i < count; i++) {
                float angle = ring == 0 ? 0f : 360f * (i + turn) / count;
                double rad = Math.toRadians(angle);
                Dot dot = new Dot();
                dot.x = centerX + (float) (ringRadius * Math.cos(rad));
                dot.y = centerY + (float) (ringRadius * Math.sin(rad));
                dot.radius = dotRadius;
                dot.angle = angle;
                dot.distance = saturation;
                hsv[0] = angle % 360f;
                hsv[1] = saturation;
                dot.color = Color.HSVToColor(hsv);
                dots.add(dot);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotsDirty) {
            buildDots();
        }
        for (Dot dot : dots) {
            dotPaint.setColor(dot.color);
            canvas.drawCircle(dot.x, dot.y, dot.radius, dotPaint);
        }
        if (dots.isEmpty()) {
            return;
        }
        // Marker: a dark ring inside a white ring around the selected colour.
        double rad = Math.toRadians(markerAngle);
        float markerX = centerX + (float) (markerDistance * outerRingRadius * Math.cos(rad));
        float markerY = centerY + (float) (markerDistance * outerRingRadius * Math.sin(rad));
        float markerRadius = dots.get(dots.size() - 1).radius + markerPaint.getStrokeWidth();
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(markerX, markerY, markerRadius + markerPaint.getStrokeWidth(), markerPaint);
        markerPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Selects the dot nearest to (x, y), moves the marker there and tells the listener. */
    private void pick(float x, float y) {
        if (dotsDirty) {
            buildDots();
        }
        Dot nearest = null;
        float best = Float.MAX_VALUE;
        for (Dot dot : dots) {
            float dx = dot.x - x;
            float dy = dot.y - y;
            float dist = dx * dx + dy * dy;
            if (dist < best) {
                best = dist;
                nearest = dot;
            }
        }
        if (nearest == null) {
            return;
        }
        markerAngle = nearest.angle;
        markerDistance = nearest.distance;
        invalidate();
        if (nearest.color != selectedColor) {
            selectedColor = nearest.color;
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
    }
}
