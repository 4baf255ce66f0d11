/*
 * Moves itself with the finger and calls the listener when the finger lifts. Each event shifts the
 * view's x and y by the change in raw screen coordinates. Raw coordinates are used because the
 * view moves under the finger, so coordinates relative to the view would shift with every move.
 */
package com.bralerix.watemark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user drags; on release it reports the drop point (the finger's place on the
 * screen).
 */
public class DragImageView extends AppCompatImageView {
    private OnDragOverListener listener;
    /**
     * The last raw position seen. It is stored after every event, so the DOWN event sets it up for
     * the first MOVE.
     */
    private float lastX, lastY;

    public interface OnDragOverListener {
        void onDragOver(int x, int y);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragOverListener(OnDragOverListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // For example, if the last raw x was 100 and it is now 130, the view moves 30 px
                // right.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // These are screen coordinates, not view-relative ones, so the listener must
                    // convert them.
                    listener.onDragOver((int) event.getRawX(), (int) event.getRawY());
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true on every event keeps the rest of the gesture (MOVE, UP) coming to this
        // view.
        return true;
    }
}
