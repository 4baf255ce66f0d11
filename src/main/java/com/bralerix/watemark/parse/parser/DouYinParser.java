/*
 * Replaces every "playwm" in the src with "play", so ".../playwm/?id=1" becomes ".../play/?id=1".
 */
package com.bralerix.watemark.parse.parser;

import com.bralerix.watemark.parse.Parser;
import com.bralerix.watemark.parse.callback.ParseCallback;

public class DouYinParser implements Parser {
    @Override
    public boolean parseHtml(String html, ParseCallback callback) {
        return videoBaseParse(html, callback, s -> s.replace("playwm", "play"));
    }
}
