/*
 * Stand-in for the VideoHandle video editor library (not served by any registry): a video and
 * the pictures, captions and ffmpeg filters that EpEditor.exec applies to it.
 */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    final List<EpDraw> draws = new ArrayList<>();
    final List<EpText> texts = new ArrayList<>();
    final List<String> filters = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }

    public EpVideo addText(EpText text) {
        texts.add(text);
        return this;
    }

    /** An ffmpeg video filter, such as "hue=s=0". */
    public EpVideo addFilter(String filter) {
        filters.add(filter);
        return this;
    }
}
