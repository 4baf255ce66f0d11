/*
 * Reads and writes the system clipboard's plain text. Both methods look up ClipboardManager
 * through the given context on every call, so any Context works and nothing is kept between calls.
 */
package com.bralerix.watemark.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /** The clipboard's text; empty when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Each check guards the next one: no clip, an empty clip or a first item with no text (for
        // example one holding only a URI) all give the empty string, never null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; readers get the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
