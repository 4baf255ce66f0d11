/*
 * A layer for editing captions. addTextView places TextViews at given x/y positions. onTouchEvent
 * finds the caption under the finger on DOWN, moves it by each change on MOVE and reports its
 * final x/y on UP. The callback must be set before addTextView or any touch, since both call it
 * without a null check. The tag holds the caller's position, while touchMoveCallBack receives the
 * child index.
 */
package com.bralerix.watemark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the caption TextViews and lets the user move them with a finger; the callback hears
 * which one is touched, that it moves, and where it ends up.
 */
public class MyRelativeLayout extends RelativeLayout {
    private MyRelativeTouchCallBack callBack;
    /**
     * The caption being dragged, chosen on DOWN. It is null when the gesture started on empty
     * space, and then MOVE and UP do nothing.
     */
    private TextView moving;
    /**
     * The previous event's coordinates within this layout. The layout itself does not move, so
     * local coordinates work here, unlike in DragImageView.
     */
    private float lastX, lastY;

    public interface MyRelativeTouchCallBack {
        void touchMoveCallBack(int position);

        void onTextViewMoving(TextView textView);

        void onTextViewMovingDone(float toXDelta, float toYDelta);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyRelativeTouchCallBack(MyRelativeTouchCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Adds a caption at (x, y), in textSize sp; a new TextView when textView is null. The callback
     * hears of it as of a finished move, so a caption left where it appears has its place and size.
     */
    public void addTextView(TextView textView, int x, int y, String text, int textColor, int textSize, int position) {
        // A TextView passed in must not already have a parent, because addView throws
        // IllegalStateException in that case.
        if (textView == null) {
            textView = new TextView(getContext());
        }
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The tag stores the caller's position; touchMoveCallBack reports the child index instead.
        textView.setTag(position);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With no layout rules the child sits at the layout's top-left, so setX and setY put it at
        // (x, y) in this layout's pixels.
        textView.setX(x);
        textView.setY(y);
        callBack.onTextViewMoving(textView);
        // Reports x and y as given, so addTextView(..., 40, 80, ...) reports (40, 80), just as a
        // finished drag would.
        callBack.onTextViewMovingDone(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moving = null;
                // Walking from the last child down tests the topmost caption first, and the loop
                // stops at the first hit, so where captions overlap, the one drawn on top is
                // picked.
                for (int i = getChildCount() - 1; i >= 0 && moving == null; i--) {
                    View child = getChildAt(i);
                    // getX and getY include the translation, so the hit box follows a caption that
                    // has been moved.
                    if (child instanceof TextView && x >= child.getX() && x <= child.getX() + child.getWidth()
                            && y >= child.getY() && y <= child.getY() + child.getHeight()) {
                        moving = (TextView) child;
                        callBack.touchMoveCallBack(i);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving != null) {
                    // If the finger moves from 50 to 58, the caption moves 8 px right. Nothing
                    // keeps it inside the layout.
                    moving.setX(moving.getX() + x - lastX);
                    moving.setY(moving.getY() + y - lastY);
                    callBack.onTextViewMoving(moving);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moving != null) {
                    callBack.onTextViewMovingDone(moving.getX(), moving.getY());
                }
                break;
        }
        lastX = x;
        lastY = y;
        // Returns true for every action, even a DOWN on empty space, so the layout keeps receiving
        // the whole gesture.
        return true;
    }
}
