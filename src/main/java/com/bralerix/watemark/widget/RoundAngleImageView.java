/*
 * Clips its picture to a rounded rectangle whose corner radius is half the view's smaller side.
 */
package com.bralerix.watemark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture is clipped to a circle (rounded to half its smaller side).
 */
public class RoundAngleImageView extends AppCompatImageView {
    private final Path path = new Path();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square view gets a circle, and a 200x100 view gets a pill with rounded ends of radius
        // 50 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reused and rebuilt on each draw, so it follows size changes.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw so that the image is drawn inside the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
