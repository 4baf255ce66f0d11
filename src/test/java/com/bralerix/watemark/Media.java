package com.bralerix.watemark;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes test media with ffmpeg and reads results back with ffprobe/ffmpeg.
 */
public final class Media {
    private Media() {
    }

    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] out = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + "\n" + new String(out, StandardCharsets.UTF_8));
            }
            return new String(out, StandardCharsets.ISO_8859_1);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** 2 s of a reddish picture that brightens over time, 64x48 at 10 fps, with a 440 Hz tone. */
    public static File video(File dir) {
        File file = new File(dir, "in.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "nullsrc=s=64x48:r=10:d=2,format=yuv420p,geq=lum='40+T*80':cb=90:cr=190",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** ffprobe's value of one entry, such as "format=duration" or "stream=width" of stream "v:0". */
    public static String probe(File file, String streams, String entry) {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (streams != null) {
            command.addAll(Arrays.asList("-select_streams", streams));
        }
        command.addAll(Arrays.asList("-show_entries", entry, "-of", "csv=p=0", file.getPath()));
        return run(command.toArray(new String[0])).trim();
    }

    /** The RGB bytes of frame number index (from 0), at the file's own size. */
    public static byte[] frame(File file, int index) {
        return run("ffmpeg", "-v", "error", "-i", file.getPath(), "-vf", "select=eq(n\\," + index + ")",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Mean of channel (0 R, 1 G, 2 B) over an RGB frame. */
    public static double mean(byte[] rgb, int channel) {
        long sum = 0;
        for (int i = channel; i < rgb.length; i += 3) {
            sum += rgb[i] & 0xff;
        }
        return sum / (rgb.length / 3.0);
    }
}
