/*
 * Stand-in for the VideoHandle video editor library (not served by any registry): a picture drawn
 * over the video at (x, y), scaled to width x height (the picture is drawn still).
 */
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int x;
    final int y;
    final float width;
    final float height;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean animated) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
