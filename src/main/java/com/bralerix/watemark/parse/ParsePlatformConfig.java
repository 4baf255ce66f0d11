/*
 * Platforms ParserFactory checks, in this order; the first domain match wins.
 */
package com.bralerix.watemark.parse;

class ParsePlatformConfig {
    public static final Platform[] platforms = new Platform[]{
            Platform.DOUYIN,
            Platform.KUAISHOU,
            Platform.XIGUA,
            Platform.WEISHI};
}
