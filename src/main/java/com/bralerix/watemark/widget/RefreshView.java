/*
 * A LoadingView under another name, adding nothing of its own.
 */
package com.bralerix.watemark.widget;

import android.content.Context;

public class RefreshView extends LoadingView {

    public RefreshView(Context context, int themeResId) {
        super(context, themeResId);
    }
}
