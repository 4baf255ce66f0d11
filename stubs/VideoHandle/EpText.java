/*
 * Stand-in for the VideoHandle video editor library (not served by any registry): a caption
 * burnt into the video at (x, y), in the given size, colour and TrueType font; shown throughout
 * when time is null, else between time[0] and time[1] seconds.
 */
package VideoHandle;

public class EpText {
    public enum Color {
        White("white");

        final String ffmpegName;

        Color(String ffmpegName) {
            this.ffmpegName = ffmpegName;
        }
    }

    final int x;
    final int y;
    final float size;
    final Color color;
    final String fontPath;
    final String text;
    final float[] time;

    public EpText(int x, int y, float size, Color color, String fontPath, String text, float[] time) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.fontPath = fontPath;
        this.text = text;
        this.time = time;
    }
}
