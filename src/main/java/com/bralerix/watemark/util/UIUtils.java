/*
 * Converts dp to pixels using the system display density.
 */
package com.bralerix.watemark.util;

import android.content.res.Resources;

public class UIUtils {

    public static int dp2Px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 2dp at density 2.75 is 5.5,
        // plus 0.5 gives 6.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
