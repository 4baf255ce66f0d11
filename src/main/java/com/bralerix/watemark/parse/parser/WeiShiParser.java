package com.bralerix.watemark.parse.parser;

import com.bralerix.watemark.parse.Parser;
import com.bralerix.watemark.parse.callback.ParseCallback;

public class WeiShiParser implements Parser {
    @Override
    public boolean parseHtml(String html, ParseCallback callback) {
        return videoBaseParse(html, callback, s -> "http:" + s);
    }
}
