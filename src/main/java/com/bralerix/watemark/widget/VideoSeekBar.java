/*
 * A trim bar for videos. setVideoUri loads the video's length and thumbnail frames. onDraw paints
 * frames, shading, lines and handles according to four flags. onTouchEvent drags the nearer handle
 * while cutMode is on. leftX and rightX are track positions, shifted right by half of HANDLE_SPACE
 * when drawn, and a drag keeps 0 <= leftX <= rightX <= track(). The listener hears only on UP.
 */
package com.bralerix.watemark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of frames of the video with two handles that mark the part to keep. Handle positions run
 * from 0 to the bar's width less HANDLE_SPACE (the room the two handles take); on release the
 * listener hears both positions, the bar's width and the video's length in milliseconds.
 */
public class VideoSeekBar extends View {
    /**
     * Split between the two handles; each gets half, which integer division makes 16 px.
     */
    public static final int HANDLE_SPACE = 33;
    /**
     * A DOWN within this many pixels of a handle grabs it.
     */
    private static final int TOUCH_SLOP = 40;
    private final Paint paint = new Paint();
    private final List<Bitmap> frames = new ArrayList<>();
    private OnClipOverListener listener;
    /**
     * Handle positions in track pixels. rightX -1 means not yet set, and onSizeChanged replaces it
     * with the end of the track.
     */
    private float leftX, rightX = -1;
    private boolean dragging;
    private boolean dragLeft;
    private boolean progressDraw, progressLine, progressBG, cutMode, showHandles;
    /**
     * Length in milliseconds; 0 when it is missing or can't be read.
     */
    private int videoDuration;

    public interface OnClipOverListener {
        void clipOverBack(float leftSx, float rightSX, int seekBarWidth, int videoDuration);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClipOverListener(OnClipOverListener listener) {
        this.listener = listener;
    }

    /** Handles back to both ends, no frames. */
    public void reset() {
        frames.clear();
        leftX = 0;
        // Stays -1 until the next onSizeChanged moves it to the end of the track.
        rightX = -1;
        invalidate();
    }

    /** Whether the frames are drawn along the bar. */
    public void setProgressDraw(boolean progressDraw) {
        this.progressDraw = progressDraw;
    }

    /** Whether the kept part is framed by lines above and below. */
    public void setProgressLine(boolean progressLine) {
        this.progressLine = progressLine;
    }

    /** Whether the parts outside the handles are shaded. */
    public void setProgressBG(boolean progressBG) {
        this.progressBG = progressBG;
    }

    /** Whether the handles can be dragged, and whether they are drawn. */
    public void setCutMode(boolean cutMode, boolean showHandles) {
        this.cutMode = cutMode;
        this.showHandles = showHandles;
    }

    /**
     * Reads the video's length and, when loadFrames, one frame for every frameWidth pixels of
     * the bar.
     */
    public void setVideoUri(boolean loadFrames, String path, float frameWidth) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string in milliseconds; when it is missing, the length is
            // 0.
            videoDuration = duration == null ? 0 : Integer.parseInt(duration);
            // The count comes from the screen width, not this view's width: a 1080 px screen with
            // frameWidth 60 gives 18 frames. It is always at least 1.
            int count = Math.max(1, (int) (getResources().getDisplayMetrics().widthPixels / frameWidth));
            for (int i = 0; loadFrames && i < count; i++) {
                // getFrameAtTime takes microseconds, hence the factor of 1000, and the long
                // literal stops the product from overflowing int. Frames are evenly spaced from
                // the start: with 18 frames of a 9000 ms video, frame i is at i * 500 ms.
                Bitmap frame = retriever.getFrameAtTime(videoDuration * 1000L * i / count);
                if (frame != null) {
                    frames.add(frame);
                }
            }
        } catch (RuntimeException e) {
            // If setDataSource or frame reading throws, the length becomes 0, and any frames
            // already read stay in the list.
            videoDuration = 0;
        } finally {
            // release is wrapped because it can throw, and a failure there must not affect the
            // result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    private float track() {
        return getWidth() - HANDLE_SPACE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On first sizing, or when the bar shrinks below rightX, the right handle moves to the end
        // of the track; leftX is not adjusted here.
        if (rightX < 0 || rightX > track()) {
            rightX = track();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int half = HANDLE_SPACE / 2;
        if (progressDraw && !frames.isEmpty()) {
            // Each frame gets an equal share of the track: a 600 px track with 10 frames gives 60
            // px each, starting at x = half.
            float each = track() / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                canvas.drawBitmap(frames.get(i), null, new Rect((int) (half + i * each), 0, (int) (half + (i + 1) * each), getHeight()), null);
            }
        }
        if (progressBG) {
            paint.setColor(0x99000000);
            // Shades from the start of the track to the left handle, and from the right handle to
            // the end of the track.
            canvas.drawRect(half, 0, half + leftX, getHeight(), paint);
            canvas.drawRect(half + rightX, 0, getWidth() - half, getHeight(), paint);
        }
        paint.setColor(Color.WHITE);
        if (progressLine) {
            canvas.drawRect(half + leftX, 0, half + rightX, 4, paint);
            canvas.drawRect(half + leftX, getHeight() - 4, half + rightX, getHeight(), paint);
        }
        if (showHandles) {
            // The left handle covers [leftX, leftX + half] and the right one [half + rightX,
            // HANDLE_SPACE + rightX], so they frame the kept part without covering it.
            canvas.drawRect(leftX, 0, leftX + half, getHeight(), paint);
            canvas.drawRect(half + rightX, 0, HANDLE_SPACE + rightX, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cutMode) {
            return false;
        }
        // Shifts the touch into track coordinates so it can be compared directly with leftX and
        // rightX.
        float x = event.getX() - HANDLE_SPACE / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When neither handle is within TOUCH_SLOP, DOWN returns false and the rest of the
                // gesture does not come here.
                dragging = Math.abs(x - leftX) < TOUCH_SLOP || Math.abs(x - rightX) < TOUCH_SLOP;
                // On a tie, including both handles at the same point, the right handle is the one
                // dragged.
                dragLeft = Math.abs(x - leftX) < Math.abs(x - rightX);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft) {
                    // The left handle stays within [0, rightX] and the right within [leftX,
                    // track()], so the handles never cross: with rightX at 200 and the finger at
                    // 250, leftX stops at 200.
                    leftX = Math.max(0, Math.min(x, rightX));
                } else {
                    rightX = Math.min(track(), Math.max(x, leftX));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // The positions are in track pixels, while seekBarWidth is the full view width
                    // including HANDLE_SPACE.
                    listener.clipOverBack(leftX, rightX, getWidth(), videoDuration);
                }
                return true;
        }
        return true;
    }
}
