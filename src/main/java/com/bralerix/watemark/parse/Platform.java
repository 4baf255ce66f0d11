/*
 * Pairs each supported platform with a link domain and one parser instance. Enum constants exist
 * once, so each parser is shared by every caller for the app's life.
 */
package com.bralerix.watemark.parse;

import com.bralerix.watemark.parse.parser.DouYinParser;
import com.bralerix.watemark.parse.parser.KuaiShouParser;
import com.bralerix.watemark.parse.parser.WeiShiParser;
import com.bralerix.watemark.parse.parser.XiGuaParser;

/**
 * The platforms whose share links can be parsed: the domain their links hold, and their parser.
 */
public enum Platform {
    DOUYIN("douyin.com", new DouYinParser()),
    KUAISHOU("kuaishou.com", new KuaiShouParser()),
    XIGUA("ixigua.com", new XiGuaParser()),
    WEISHI("weishi.qq.com", new WeiShiParser());

    private final String domain;
    /**
     * This is built once with the constant, so any state it keeps is shared across all parses.
     */
    private final Parser parser;

    Platform(String domain, Parser parser) {
        this.domain = domain;
        this.parser = parser;
    }

    public String getDomain() {
        return domain;
    }

    public Parser getParser() {
        return parser;
    }
}
