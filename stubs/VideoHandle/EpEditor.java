/*
 * Stand-in for the VideoHandle video editor library (not served by any registry). Each edit is
 * handed to Debian's ffmpeg on a background thread: onProgress reports the fraction done read
 * from ffmpeg's own "time=" output against the input's "Duration:", onSuccess follows when ffmpeg
 * ends well and the output file is written, onFailure otherwise.
 */
package VideoHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    /** Video settings for every edit that writes an .mp4. */
    private static final List<String> MP4_VIDEO = Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p");
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public enum PTS {
        VIDEO, AUDIO, ALL
    }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Draws the video's pictures and captions and applies its filters. */
    public static void exec(EpVideo video, OutputOption option, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", video.path));
        StringBuilder graph = new StringBuilder();
        String last = "0:v";
        int n = 0;
        for (EpDraw draw : video.draws) {
            args.addAll(Arrays.asList("-i", draw.picPath));
            graph.append(String.format("[%d:v]scale=%d:%d[p%d];[%s][p%d]overlay=%d:%d[v%d];", n + 1,
                    (int) draw.width, (int) draw.height, n, last, n, draw.x, draw.y, n));
            last = "v" + n++;
        }
        List<String> chain = new ArrayList<>(video.filters);
        try {
            for (EpText text : video.texts) {
                File textFile = File.createTempFile("eptext", ".txt");
                Files.write(textFile.toPath(), text.text.getBytes(StandardCharsets.UTF_8));
                chain.add(String.format("drawtext=fontfile=%s:textfile=%s:x=%d:y=%d:fontsize=%d:fontcolor=%s%s",
                        text.fontPath, textFile.getAbsolutePath(), text.x, text.y, (int) text.size, text.color.ffmpegName,
                        text.time == null ? "" : String.format(":enable='between(t,%s,%s)'", text.time[0], text.time[1])));
            }
        } catch (IOException e) {
            listener.onFailure();
            return;
        }
        chain.add("null");
        graph.append('[').append(last).append(']').append(String.join(",", chain)).append("[out]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[out]", "-map", "0:a?", "-c:a", "copy"));
        toMp4(args, option.outPath, listener);
    }

    /**
     * Mixes the music into the video's sound, each at its volume, for the video's length (the music
     * padded with silence when shorter).
     */
    public static void music(String videoPath, String musicPath, String outPath, float videoVolume, float musicVolume,
                             OnEditorListener listener) {
        run(() -> {
            String mix = hasAudio(videoPath)
                    ? String.format("[0:a]volume=%s[a0];[1:a]volume=%s,apad[a1];[a0][a1]amix=inputs=2:duration=first[a]", videoVolume, musicVolume)
                    : String.format("[1:a]volume=%s,apad[a]", musicVolume);
            return Arrays.asList("-i", videoPath, "-i", musicPath, "-filter_complex", mix, "-map", "0:v", "-map", "[a]",
                    "-c:v", "copy", "-c:a", "aac", "-shortest", outPath);
        }, listener);
    }

    /** Plays the video (vr) and its sound (ar) backwards. */
    public static void reverse(String videoPath, String outPath, boolean vr, boolean ar, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoPath, "-map", "0:v", "-map", "0:a?"));
        if (vr) {
            args.addAll(Arrays.asList("-vf", "reverse"));
        }
        if (ar) {
            args.addAll(Arrays.asList("-af", "areverse"));
        }
        toMp4(args, outPath, listener);
    }

    /** Plays the video times as fast (0.5 to 3). */
    public static void changePTS(String videoPath, String outPath, float times, PTS pts, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoPath, "-map", "0:v", "-map", "0:a?"));
        if (pts != PTS.AUDIO) {
            args.addAll(Arrays.asList("-filter:v", "setpts=PTS/" + times));
        }
        if (pts != PTS.VIDEO) {
            args.addAll(Arrays.asList("-filter:a", "atempo=" + times));
        }
        toMp4(args, outPath, listener);
    }

    /** Runs ffmpeg with the arguments, then the .mp4 video settings and outPath. */
    private static void toMp4(List<String> args, String outPath, OnEditorListener listener) {
        args.addAll(MP4_VIDEO);
        args.add(outPath);
        execCmd(args, listener);
    }

    /** Runs ffmpeg with the given arguments (the output file last) on a background thread. */
    public static void execCmd(List<String> args, OnEditorListener listener) {
        run(() -> args, listener);
    }

    /** Makes the arguments and runs ffmpeg with them, both on a background thread. */
    private static void run(Supplier<List<String>> makeArgs, OnEditorListener listener) {
        new Thread(() -> {
            List<String> args = makeArgs.get();
            File out = new File(args.get(args.size() - 1));
            out.delete();
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-hide_banner"));
            command.addAll(args);
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                double duration = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder line = new StringBuilder();
                for (int c; (c = reader.read()) != -1; ) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    Matcher d = DURATION.matcher(line);
                    Matcher t = TIME.matcher(line);
                    if (duration == 0 && d.find()) {
                        duration = seconds(d);
                    } else if (duration > 0 && t.find()) {
                        listener.onProgress((float) Math.min(1, seconds(t) / duration));
                    }
                    line.setLength(0);
                }
                if (process.waitFor() == 0 && out.length() > 0) {
                    listener.onSuccess();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listener.onFailure();
        }).start();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    private static boolean hasAudio(String path) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                    "stream=index", "-of", "csv=p=0", path).redirectErrorStream(true).start();
            String found = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return probe.waitFor() == 0 && !found.trim().isEmpty();
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
