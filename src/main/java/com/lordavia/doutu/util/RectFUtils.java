/*
 * In-place geometry helpers for RectF: scaling a rectangle about its own center, and moving it
 * around a pivot.
 */
package com.lordavia.doutu.util;

import android.graphics.RectF;

public class RectFUtils {

    public static void scaleRect(RectF rect,float scale){
        float width=rect.width();
        float height=rect.height();

        // Each side moves out by half the growth. For example, width 100 with scale 1.5 adds 25 on
        // the left and 25 on the right, and scales below 1 shrink the rectangle.
        float addition_width=(scale*width-width)/2;
        float addition_height=(scale*height-height)/2;

        rect.left-=addition_width;
        rect.top-=addition_height;
        rect.right+=addition_width;
        rect.bottom+=addition_height;
    }

    /**
     * Rotates only the center point and then offsets the rectangle, so its width and height stay
     * the same. In screen coordinates, where y points down, positive angles turn it clockwise.
     */
    public static void rotateRect(RectF rect,float pivotX,float pivotY,float deltaAngle){
        float centerX=rect.centerX();
        float centerY=rect.centerY();
        float sin= (float) Math.sin(Math.toRadians(deltaAngle));
        float cos=(float)Math.cos(Math.toRadians(deltaAngle));

        float xCenter=cos*(centerX-pivotX)-sin*(centerY-pivotY)+pivotX;
        float yCenter=sin*(centerX-pivotX)+cos*(centerY-pivotY)+pivotY;

        rect.offset(xCenter-centerX,yCenter-centerY);
    }
}
