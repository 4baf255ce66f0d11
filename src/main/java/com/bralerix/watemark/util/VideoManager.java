/*
 * Builds ffmpeg argument lists for each edit and passes them to EpEditor.execCmd, which reports
 * the outcome to the OnEditorListener. Edits that re-encode video go through toMp4, directly or
 * through encode; toMp4 appends the shared x264 settings and then outPath, so the output path is
 * always the last argument. The audio and GIF edits call execCmd themselves, and the two blur
 * edits share the filter graph from coverRegion.
 */
package com.bralerix.watemark.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

/**
 * The tools' edits, each handed to the video editor; results go to savePath.
 */
public class VideoManager {
    /** The output folder on external storage, with a trailing separator. */
    public static final String savePath = Environment.getExternalStorageDirectory() + File.separator + "免费去水印" + File.separator;
    /** Video settings for every edit that writes an .mp4. */
    private static final List<String> MP4_VIDEO = Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p");

    /** Blurs the w x h region at (x, y) of the video so that what was there can't be seen. */
    public static void removeWater(String videoPath, int x, int y, int w, int h, String outPath, OnEditorListener listener) {
        // "-map [out]" takes the blurred video from the graph. "0:a?" maps the input's audio only
        // if it has any, so silent videos still work. The audio is copied, not re-encoded.
        toMp4(Arrays.asList("-i", videoPath, "-filter_complex", coverRegion(x, y, w, h),
                "-map", "[out]", "-map", "0:a?", "-c:a", "copy"), outPath, listener);
    }

    /** Keeps duration seconds of the video from startMs milliseconds on. */
    public static void clipVideo(String videoPath, int startMs, int duration, String outPath, OnEditorListener listener) {
        // "-ss" is placed before "-i", so it seeks in the input; startMs 2500 becomes "2.5".
        // duration is in whole seconds, unlike startMs.
        toMp4(Arrays.asList("-ss", String.valueOf(startMs / 1000.0), "-i", videoPath,
                "-t", String.valueOf(duration)), outPath, listener);
    }

    /** Crops the video to width x height (rounded down to even), centred. */
    public static void cuteVideo(String videoPath, int width, int height, String outPath, OnEditorListener listener) {
        // width / 2 * 2 drops an odd pixel (721 becomes 720) because yuv420p needs even sizes. A
        // crop given only w:h is centred.
        encode(videoPath, "crop=" + width / 2 * 2 + ":" + height / 2 * 2, outPath, listener);
    }

    /** Turns the video clockwise by degrees, a multiple of 90. */
    public static void rotateVideo(String videoPath, int degrees, String outPath, OnEditorListener listener) {
        String[] turns = {"null", "transpose=1", "transpose=1,transpose=1", "transpose=2"};
        // The double modulo also maps negative angles: 270 gives index 3 (transpose=2,
        // counter-clockwise), -90 gives -1 and then 3, and 450 gives 1. Angles that are not
        // multiples of 90 are truncated, so 100 acts as 90. "null" is ffmpeg's pass-through
        // filter, used for 0.
        encode(videoPath, turns[((degrees / 90) % 4 + 4) % 4], outPath, listener);
    }

    public static void removeMusic(String videoPath, String outPath, OnEditorListener listener) {
        // -an drops the audio and -c:v copy keeps the video stream as it is, so nothing is
        // re-encoded and MP4_VIDEO is not used.
        EpEditor.execCmd(Arrays.asList("-i", videoPath, "-an", "-c:v", "copy", outPath), listener);
    }

    /** The video's sound as an .mp3. */
    public static void getVideoMusic(String videoPath, String outPath, OnEditorListener listener) {
        // -vn drops the video, and libmp3lame encodes the audio as MP3.
        EpEditor.execCmd(Arrays.asList("-i", videoPath, "-vn", "-c:a", "libmp3lame", outPath), listener);
    }

    /** The video as an animated GIF. */
    public static void video2Pic(String videoPath, String outPath, OnEditorListener listener) {
        // Writes 10 frames per second at 320 px wide; -2 keeps the aspect ratio with an even
        // height. The output format follows outPath's extension.
        EpEditor.execCmd(Arrays.asList("-i", videoPath, "-vf", "fps=10,scale=320:-2", outPath), listener);
    }

    /** The picture with the region blurred, as a one-frame .mp4. */
    public static void picRemove(String picPath, int x, int y, int w, int h, String outPath, OnEditorListener listener) {
        // The pad is inserted before the [out] label so the picture's sides become even (501x333
        // becomes 502x334), as yuv420p needs. -frames:v 1 writes a single frame.
        toMp4(Arrays.asList("-i", picPath, "-filter_complex",
                coverRegion(x, y, w, h).replace("[out]", ",pad=ceil(iw/2)*2:ceil(ih/2)*2[out]"), "-map", "[out]", "-frames:v", "1"),
                outPath, listener);
    }

    private static String coverRegion(int x, int y, int w, int h) {
        // The graph splits the input, crops the w x h region at (x, y) from one copy, and blurs it
        // with a radius of a fifth of the region's smaller side, 4 times over. It then overlays
        // the blurred region back at the same spot. Sizes below 1 become 1, so a negative size
        // from PhotoCropView becomes a 1-pixel region.
        return String.format("[0:v]split[a][b];[b]crop=%d:%d:%d:%d,boxblur='min(w,h)/5':4[c];[a][c]overlay=%d:%d[out]",
                Math.max(w, 1), Math.max(h, 1), x, y, x, y);
    }

    private static void encode(String videoPath, String filter, String outPath, OnEditorListener listener) {
        // Only the video passes through the filter; the audio is copied unchanged.
        toMp4(Arrays.asList("-i", videoPath, "-vf", filter, "-c:a", "copy"), outPath, listener);
    }

    /** Hands ffmpeg the arguments, then the .mp4 video settings and outPath. */
    private static void toMp4(List<String> args, String outPath, OnEditorListener listener) {
        List<String> all = new ArrayList<>(args);
        // The settings come after the caller's arguments so they apply to the output, and outPath
        // must come last.
        all.addAll(MP4_VIDEO);
        all.add(outPath);
        EpEditor.execCmd(all, listener);
    }
}
