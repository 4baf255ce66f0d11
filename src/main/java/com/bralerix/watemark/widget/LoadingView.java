/*
 * A dialog showing the loading layout in the given theme. Touches outside do not close it, but it
 * stays cancelable, so the back button still can.
 */
package com.bralerix.watemark.widget;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.watemark.R;

/**
 * A small "loading" dialog that stays until dismissed.
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
