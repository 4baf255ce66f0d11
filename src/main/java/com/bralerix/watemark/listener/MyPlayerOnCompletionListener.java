/*
 * Media player completion listener whose callback does nothing.
 */
package com.bralerix.watemark.listener;

import android.media.MediaPlayer;

public class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }
}
