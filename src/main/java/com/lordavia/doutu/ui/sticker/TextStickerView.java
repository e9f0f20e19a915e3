package com.lordavia.doutu.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.lordavia.doutu.util.DensityUtils;
import com.lordavia.doutu.util.RectFUtils;

/**
 * Text sticker over the picture. The (possibly multi-line) text is centred at layoutX/layoutY,
 * scaled by scale and turned by rotateAngle. The help box is a frame around it with a handle at
 * its bottom-right corner: dragging the handle turns and scales the sticker, dragging anywhere
 * else inside the frame moves it, and a tap performs the view's click.
 */
public class TextStickerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;
    /**
     * Smallest scale the handle can shrink the sticker to.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final int HELP_BOX_COLOR = 0xFF3F7FBF;

    /**
     * Centre of the sticker in view pixels; the view's centre once it first has a size.
     */
    public float layoutX;
    public float layoutY;
    public float scale = 1f;
    /**
     * Clockwise, in degrees.
     */
    public float rotateAngle = 0f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Frame around the text, axis-aligned and centred at layoutX/layoutY; the drawing turns it.
     */
    private final RectF helpBox = new RectF();
    /**
     * Touch area of the corner handle, already moved around the centre by rotateAngle.
     */
    private final RectF handleRect = new RectF();
    private String text;
    private EditText editText;
    private boolean showHelpBox = true;
    private boolean positioned = false;
    private final float padding;
    private final float handleSize;
    private final float touchSlop;

    private int mode = MODE_NONE;
    private boolean moved;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = DensityUtils.dpToPx(context, 8);
        handleSize = DensityUtils.dpToPx(context, 28);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The activity's defaults: black, 20 on its text-size seek bar.
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtils.toPixels(context, 20));
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.set(textPaint);
        hintPaint.setColor(Color.GRAY);
        helpPaint.setColor(HELP_BOX_COLOR);
        helpPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        hintPaint.setTextSize(size);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        hintPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * The input the sticker's text comes from. While the text is empty, its hint is shown in the
     * help box as a placeholder (on screen only, never in drawText).
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        invalidate();
    }

    public void setShowHelpBox(boolean showHelpBox) {
        this.showHelpBox = showHelpBox;
        invalidate();
    }

    /**
     * Draws the text centred at layoutX/layoutY, scaled and rotated about that point. Empty text
     * draws nothing.
     */
    public void drawText(Canvas canvas, float layoutX, float layoutY, float scale, float rotateAngle) {
        if (text == null || text.isEmpty()) {
            return;
        }
        drawLines(canvas, text, textPaint, layoutX, layoutY, scale, rotateAngle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned && w > 0 && h > 0) {
            layoutX = w / 2f;
            layoutY = h / 2f;
            positioned = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String shown = getShownText();
        if (shown == null) {
            return;
        }
        drawText(canvas, layoutX, layoutY, scale, rotateAngle);
        if (!showHelpBox) {
            return;
        }
        if (text == null || text.isEmpty()) {
            // Placeholder: the input's hint.
            drawLines(canvas, shown, hintPaint, layoutX, layoutY, scale, rotateAngle);
        }
        updateFrame(shown);
        canvas.save();
        canvas.rotate(rotateAngle, layoutX, layoutY);
        helpPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(helpBox, helpPaint);
        canvas.restore();
        helpPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(handleRect.centerX(), handleRect.centerY(), handleSize / 3f, helpPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                String shown = getShownText();
                mode = MODE_NONE;
                if (shown != null) {
                    updateFrame(shown);
                    if (showHelpBox && handleRect.contains(x, y)) {
                        mode = MODE_ROTATE;
                    } else if (isInHelpBox(x, y)) {
                        mode = MODE_MOVE;
                    }
                }
                // Touching the sticker selects it; touching elsewhere hides its frame.
                setShowHelpBox(mode != MODE_NONE);
                moved = false;
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (!moved) {
                    return true;
                }
                if (mode == MODE_MOVE) {
                    layoutX += x - lastX;
                    layoutY += y - lastY;
                    invalidate();
                } else if (mode == MODE_ROTATE) {
                    rotateAndScale(x, y);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                mode = MODE_NONE;
                if (!moved) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * The handle moved from lastX/lastY to x/y: the change of its angle around the centre turns
     * the sticker, and the change of its distance from the centre scales it.
     */
    private void rotateAndScale(float x, float y) {
        float oldDx = lastX - layoutX;
        float oldDy = lastY - layoutY;
        float newDx = x - layoutX;
        float newDy = y - layoutY;
        double oldLength = Math.hypot(oldDx, oldDy);
        double newLength = Math.hypot(newDx, newDy);
        if (oldLength == 0 || newLength == 0) {
            return;
        }
        scale = Math.max(MIN_SCALE, (float) (scale * newLength / oldLength));
        double delta = Math.toDegrees(Math.atan2(newDy, newDx) - Math.atan2(oldDy, oldDx));
        rotateAngle = (float) ((rotateAngle + delta) % 360);
    }

    /**
     * The text, or while it is empty the input's hint; null when there is neither.
     */
    private String getShownText() {
        if (text != null && !text.isEmpty()) {
            return text;
        }
        if (editText != null && editText.getHint() != null && editText.getHint().length() > 0) {
            return editText.getHint().toString();
        }
        return null;
    }

    private void drawLines(Canvas canvas, String shown, TextPaint paint, float x, float y, float scale, float rotateAngle) {
        String[] lines = shown.split("\n", -1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // Baseline of the first line, so the block of lines is centred vertically on y.
        float baseline = y - lineHeight * lines.length / 2f - metrics.ascent;
        canvas.save();
        canvas.rotate(rotateAngle, x, y);
        canvas.scale(scale, scale, x, y);
        for (int i = 0; i < lines.length; i++) {
            // The paint is centre-aligned, so each line is centred on x.
            canvas.drawText(lines[i], x, baseline + i * lineHeight, paint);
        }
        canvas.restore();
    }

    /**
     * Sizes helpBox around the shown text (with padding) at the current scale, and puts the
     * handle on the box's bottom-right corner turned by rotateAngle.
     */
    private void updateFrame(String shown) {
        String[] lines = shown.split("\n", -1);
        float width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, textPaint.measureText(lines[i]));
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = (metrics.descent - metrics.ascent) * lines.length;
        helpBox.set(layoutX - width / 2f - padding, layoutY - height / 2f - padding,
                layoutX + width / 2f + padding, layoutY + height / 2f + padding);
        // Padding scales with the text, so the handle stays under the finger while scaling.
        RectFUtils.scaleRect(helpBox, scale);
        handleRect.set(helpBox.right - handleSize / 2f, helpBox.bottom - handleSize / 2f,
                helpBox.right + handleSize / 2f, helpBox.bottom + handleSize / 2f);
        RectFUtils.rotateRect(handleRect, layoutX, layoutY, rotateAngle);
    }

    /**
     * Turns the point back by rotateAngle around the centre and tests it against helpBox.
     */
    private boolean isInHelpBox(float x, float y) {
        double radians = Math.toRadians(-rotateAngle);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float dx = x - layoutX;
        float dy = y - layoutY;
        float localX = cos * dx - sin * dy + layoutX;
        float localY = sin * dx + cos * dy + layoutY;
        return helpBox.contains(localX, localY);
    }
}
