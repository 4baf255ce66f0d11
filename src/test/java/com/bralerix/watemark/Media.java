/*
 * Test helpers that drive the ffmpeg and ffprobe command-line tools through run(). video and still
 * write inputs from lavfi sources; probe, frame and meanVolume read results back; diff and mean
 * compare raw rgb24 frames. Any tool failure becomes an AssertionError carrying the command and
 * its output.
 */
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
            // Merging stderr into the one stream lets ffmpeg's reports, such as volumedetect's, be
            // read. Reading all output before waitFor keeps a full pipe from stalling the process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] out = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + "\n" + new String(out, StandardCharsets.UTF_8));
            }
            // ISO-8859-1 maps each byte to one char and back, so frame() can recover the raw pixel
            // bytes from this string unchanged.
            return new String(out, StandardCharsets.ISO_8859_1);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** 2 s of a reddish picture that brightens over time, 160x120 at 10 fps, with a 440 Hz tone. */
    public static File video(File dir) {
        // Luma rises as 40 + T*80, from 40 at the start to 200 at two seconds.
        return video(dir, "nullsrc=s=160x120:r=10:d=2,format=yuv420p,geq=lum='40+T*80':cb=90:cr=190", "sine=frequency=440:duration=2");
    }

    /** 2 s of the lavfi picture and sound sources given, as .mp4. */
    public static File video(File dir, String picture, String sound) {
        // The name is fixed, so a second call in the same directory overwrites the first file,
        // which -y allows.
        File file = new File(dir, "in.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", picture, "-f", "lavfi", "-i", sound,
                "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** One frame of the lavfi source, written as the named file (its type by the ending). */
    public static File still(File dir, String name, String picture) {
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", picture, "-frames:v", "1", file.getPath());
        return file;
    }

    /** Mean absolute difference of two RGB frames inside (or outside) the rectangle. */
    public static double diff(byte[] a, byte[] b, int width, int x0, int y0, int x1, int y1, boolean inside) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            // i / 3 is the pixel number: at width 160, byte 483 is pixel 161, which is x 1, y 1.
            // The rectangle includes x0 and y0 and excludes x1 and y1.
            int x = i / 3 % width;
            int y = i / 3 / width;
            if ((x >= x0 && x < x1 && y >= y0 && y < y1) == inside) {
                sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
                count++;
            }
        }
        // b is read at a's indices, so the frames must be the same size. If no pixel matched, 0 /
        // 0 gives NaN.
        return (double) sum / count;
    }

    /** ffprobe's value of one entry, such as "format=duration" or "stream=width" of stream "v:0". */
    public static String probe(File file, String streams, String entry) {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (streams != null) {
            command.addAll(Arrays.asList("-select_streams", streams));
        }
        // csv=p=0 prints just the value without the section name, and trim drops the trailing
        // newline.
        command.addAll(Arrays.asList("-show_entries", entry, "-of", "csv=p=0", file.getPath()));
        return run(command.toArray(new String[0])).trim();
    }

    /** The RGB bytes of frame number index (from 0), at the file's own size. */
    public static byte[] frame(File file, int index) {
        // The comma inside eq() is escaped so the filter parser keeps it as an argument. Output
        // goes to stdout as width*height*3 bytes.
        return run("ffmpeg", "-v", "error", "-i", file.getPath(), "-vf", "select=eq(n\\," + index + ")",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The mean volume in dB of the file's sound. */
    public static double meanVolume(File file) {
        String out = run("ffmpeg", "-hide_banner", "-i", file.getPath(), "-af", "volumedetect", "-vn", "-f", "null", "-");
        // volumedetect reports on the merged error stream, and the (?s) pattern keeps only the
        // number after mean_volume. If that line is missing, the whole text reaches parseDouble,
        // which throws.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
    }

    /** Mean of channel (0 R, 1 G, 2 B) over an RGB frame. */
    public static double mean(byte[] rgb, int channel) {
        long sum = 0;
        // Steps over every third byte from the channel's offset, then divides by the pixel count.
        for (int i = channel; i < rgb.length; i += 3) {
            sum += rgb[i] & 0xff;
        }
        return sum / (rgb.length / 3.0);
    }
}
