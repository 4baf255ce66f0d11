/*
 * Drives the inline VideoView and its cover picture on the screen that owns them. startPlayer and
 * startRePlayer load the video and resume from the remembered position. joinOnStop saves that
 * position and pauses. stopPlayer and destroy drop the current URL so the next start reloads from
 * 0. The stopped and destroyed flags record the last action for the screen to query, and the
 * full-screen control only sends FULL_SCREEN to the screen's handler.
 */
package com.bralerix.watemark.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bralerix.watemark.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The clip screen's inline player: the video over its cover picture, and a full-screen control
 * that sends FULL_SCREEN to the screen's handler.
 */
public class PlayerControl {
    /**
     * This is the message what sent to the screen's handler by the full-screen control.
     */
    public static final int FULL_SCREEN = 1002;
    private final Handler handler;
    private final VideoView videoView;
    private final ImageView ivCover;
    /**
     * This is null after a stop, so the next start always sets the URI again.
     */
    private String playingUrl;
    /**
     * This holds milliseconds. It is saved by joinOnStop and reset to 0 whenever a different URL
     * starts.
     */
    private int position;
    /**
     * This is true after a stop or pause and cleared by every start; judgeExitTime reports it.
     */
    private boolean stopped;
    private boolean destroyed;

    public PlayerControl(Activity activity, Handler handler) {
        this.handler = handler;
        videoView = activity.findViewById(R.id.vv_player);
        ivCover = activity.findViewById(R.id.iv_cover);
        // The click only posts a message; the screen decides how to open full screen.
        activity.findViewById(R.id.iv_full).setOnClickListener(v -> handler.sendEmptyMessage(FULL_SCREEN));
    }

    /** Shows the cover; with autoPlay the video starts as soon as it is ready. */
    public void initLoad(String coverUrl, boolean autoPlay) {
        ImageLoader.getInstance().displayImage(coverUrl, ivCover);
        ivCover.setVisibility(View.VISIBLE);
        // autoPlay is captured in the listener, so each prepare follows the most recent initLoad
        // call.
        videoView.setOnPreparedListener(mp -> {
            if (autoPlay) {
                videoView.start();
            }
        });
    }

    public void startPlayer(String url) {
        position = 0;
        startRePlayer(url);
    }

    /** Plays url, from where it was left when it is the same video. */
    public void startRePlayer(String url) {
        // The same URL keeps the saved position. For example, after joinOnStop at 12000 ms,
        // startRePlayer with that URL seeks to 12000, while startPlayer first resets to 0.
        if (!url.equals(playingUrl)) {
            playingUrl = url;
            position = 0;
            videoView.setVideoURI(Uri.parse(url));
        }
        destroyed = false;
        stopped = false;
        ivCover.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // This seeks before starting, so a resumed video goes on from the saved point.
        videoView.seekTo(position);
        videoView.start();
    }

    public void stopPlayer() {
        videoView.stopPlayback();
        // Clearing the URL makes the next start reload the video, even when the URL is the same.
        playingUrl = null;
        stopped = true;
    }

    /** Pauses where the video is, to go on from there later. */
    public void joinOnStop() {
        // The position is read before pausing, so the saved point is where playback stopped.
        position = videoView.getCurrentPosition();
        videoView.pause();
        stopped = true;
    }

    /** Back from full screen. */
    public void joinOnResult() {
        setToggleFullScreen(false);
    }

    /** Whether playback has been stopped or paused since it last started. */
    public boolean judgeExitTime() {
        return stopped;
    }

    /** Whether the inline player is still in use (not destroyed). */
    public boolean isVideoView() {
        return !destroyed;
    }

    /** Stops playback for good and shows the cover again. */
    public void destroy() {
        stopPlayer();
        destroyed = true;
        videoView.setVisibility(View.GONE);
        ivCover.setVisibility(View.VISIBLE);
    }

    /** The inline video gives way while the full-screen player is up. */
    public void setToggleFullScreen(boolean fullScreen) {
        // A destroyed player stays hidden even after full screen closes.
        videoView.setVisibility(fullScreen || destroyed ? View.GONE : View.VISIBLE);
    }
}
