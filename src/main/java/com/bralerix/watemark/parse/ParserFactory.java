/*
 * Picks a Parser for a share URL by checking the configured platforms in array order for one whose
 * domain the URL contains.
 */
package com.bralerix.watemark.parse;

public class ParserFactory {

    /**
     * A null URL or no match returns null, and isSupportPlatform applies the same test without
     * building a parser.
     */
    public Parser getParser(String url) {
        Platform[] platforms = ParsePlatformConfig.platforms;
        Parser parser = null;
        for (Platform platform : platforms) {
            if (isPlatform(url, platform)) {
                parser = platform.getParser();
                break;
            }
        }
        return parser;
    }

    private boolean isPlatform(String shareUrl, Platform platform) {
        if (shareUrl == null || platform == null) {
            return false;
        }
        // Plain substring test, so the domain can appear anywhere in the URL, path or query
        // included.
        return shareUrl.contains(platform.getDomain());
    }

    public boolean isSupportPlatform(String shareUrl) {
        Platform[] platforms = ParsePlatformConfig.platforms;
        for (Platform platform : platforms) {
            if (isPlatform(shareUrl, platform)) {
                return true;
            }
        }
        return false;
    }
}
