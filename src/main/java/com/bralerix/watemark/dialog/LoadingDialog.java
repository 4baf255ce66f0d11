/*
 * Passes its context and theme resource straight to LoadingView and adds nothing.
 */
package com.bralerix.watemark.dialog;

import android.content.Context;

import com.bralerix.watemark.widget.LoadingView;

public class LoadingDialog extends LoadingView {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
