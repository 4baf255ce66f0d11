package com.bralerix.watemark.parse.parser;

import com.bralerix.watemark.parse.Parser;
import com.bralerix.watemark.parse.callback.ParseCallback;

public class XiGuaParser implements Parser {
    @Override
    public boolean parseHtml(String html, ParseCallback callback) {
        // Prefixes "http:", so a src starting with "//" gets an explicit scheme.
        return videoBaseParse(html, callback, s -> "http:" + s);
    }
}
