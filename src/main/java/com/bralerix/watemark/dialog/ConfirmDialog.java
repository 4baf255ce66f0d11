/*
 * A themed dialog with confirm and cancel controls. Each one dismisses the dialog and then calls
 * the matching listener method with it.
 */
package com.bralerix.watemark.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.watemark.R;

/**
 * Asks the user to confirm; either button closes it and tells the listener.
 */
public class ConfirmDialog extends Dialog {

    public interface OnDialogListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public ConfirmDialog(Context context, final OnDialogListener listener) {
        // The layout is set in the constructor, so the button lookups below find their views.
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so the listener can open another one.
            // The listener must not be null, because both clicks call it.
            dismiss();
            listener.onConfirm(this);
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel(this);
        });
    }
}
