/*
 * A dialog with one text field. Confirm closes it and passes the field's current text, which may
 * be empty, to the listener; cancel closes it and calls onCancelClick. It stays cancelable, so the
 * back button closes it without calling either.
 */
package com.bralerix.watemark.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.bralerix.watemark.R;

/**
 * Asks for a caption's text.
 */
public class EditDialog extends Dialog {

    public interface DialogListener {
        void onConfirmClick(String str);

        void onCancelClick();
    }

    public EditDialog(Context context, final DialogListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_edit);
        // The confirm handler captures this field and reads its text at click time.
        EditText etText = findViewById(R.id.et_text);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onConfirmClick(etText.getText().toString());
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancelClick();
        });
    }
}
