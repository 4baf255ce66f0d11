/*
 * Passes no rewrite, so the video src goes straight to redirect resolution.
 */
package com.bralerix.watemark.parse.parser;

import com.bralerix.watemark.parse.Parser;
import com.bralerix.watemark.parse.callback.ParseCallback;

public class KuaiShouParser implements Parser {
    @Override
    public boolean parseHtml(String html, ParseCallback callback) {
        return videoBaseParse(html, callback, null);
    }
}
