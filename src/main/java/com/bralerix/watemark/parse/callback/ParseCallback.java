/*
 * Receives the result of videoBaseParse: a final URL or a ParseError.
 */
package com.bralerix.watemark.parse.callback;

import com.bralerix.watemark.parse.error.ParseError;

public interface ParseCallback {

    void success(String url);

    void error(ParseError error);
}
