/*
 * Edits a selection rectangle. onSizeChanged resets it to the middle half of the view, onDraw
 * fills it and outlines it, and onTouchEvent decides on DOWN whether the gesture moves or resizes
 * it. Moves are clamped to the view; resizes are not. report runs after layout and on UP, not
 * during MOVE, so the listener only sees finished positions.
 */
package com.bralerix.watemark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rectangle over the picture or video that the user drags (inside) or resizes (by its
 * bottom-right corner). Its edges, in this view's pixels, go to the listener when it is laid out
 * and after each touch; a corner dragged past the opposite one gives a negative size.
 */
public class PhotoCropView extends View {
    /**
     * Half the side of the square grab area around the bottom-right corner, in pixels, not dp.
     */
    private static final int CORNER = 48;
    private final Rect rect = new Rect();
    private final Paint border = new Paint();
    private final Paint shade = new Paint();
    private onLocationListener listener;
    /**
     * Chosen on DOWN and kept for the whole gesture.
     */
    private boolean resizing;
    private float lastX, lastY;

    public interface onLocationListener {
        void locationRect(int startX, int startY, int endX, int endY);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4);
        // An ARGB colour: a translucent white fill.
        shade.setColor(0x66FFFFFF);
    }

    public void setLocationListener(onLocationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 400x300 view gets (100, 75, 300, 225). Any later size change replaces the user's
        // rectangle with this one.
        rect.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
        report();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, shade);
        canvas.drawRect(rect, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test comes first, so a touch near the corner resizes the rectangle
                // even when it lands just outside it.
                resizing = Math.abs(x - rect.right) < CORNER && Math.abs(y - rect.bottom) < CORNER;
                if (!resizing && !rect.contains((int) x, (int) y)) {
                    // Returning false on a DOWN outside the rectangle means this view gets no MOVE
                    // or UP for that gesture, so the touch can reach views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (x - lastX);
                int dy = (int) (y - lastY);
                if (resizing) {
                    // A resize moves only the right and bottom edges, with no limits, so they can
                    // pass the left and top edges (a negative size) or leave the view.
                    rect.right += dx;
                    rect.bottom += dy;
                } else {
                    // Each offset is clamped so the rectangle stays inside the view. With left 10
                    // and dx -30, max(-10, -30) moves it only 10 px left; with width 400, right
                    // 390 and dx 30, min(30, 10) allows only 10 px.
                    rect.offset(Math.max(-rect.left, Math.min(dx, getWidth() - rect.right)),
                            Math.max(-rect.top, Math.min(dy, getHeight() - rect.bottom)));
                }
                // This only redraws; the listener waits for UP.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                report();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void report() {
        if (listener != null) {
            listener.locationRect(rect.left, rect.top, rect.right, rect.bottom);
        }
    }
}
