/*
 * An immutable record of one audio file: a display name, a path and a length in milliseconds.
 */
package com.bralerix.watemark.base;

/**
 * A local music file: its name, path and length in milliseconds.
 */
public class LocalAudioModel {
    private final String musicName;
    private final String musicPath;
    /**
     * MusicAdapter divides this by 1000 to show whole seconds.
     */
    private final long musicTime;

    public LocalAudioModel(String musicName, String musicPath, long musicTime) {
        this.musicName = musicName;
        this.musicPath = musicPath;
        this.musicTime = musicTime;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public long getMusicTime() {
        return musicTime;
    }
}
