/*
 * A dialog that cannot be cancelled and asks the user to accept terms. Its two links each open
 * WebViewActivity with "url" and "title" extras. Confirm and cancel each close the dialog and then
 * pass it to the listener. The link handlers read the fields at click time, so setUrlAndTitle must
 * be called before the links are tapped.
 */
package com.bralerix.watemark.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.bralerix.watemark.R;
import com.bralerix.watemark.activity.WebViewActivity;

/**
 * Asks the user to accept the privacy and service terms, each of which opens in WebViewActivity.
 */
public class AgreementDialog extends Dialog {
    /**
     * Both fields stay null until setUrlAndTitle is called.
     */
    private String ruleUrl;
    private String agreeUrl;

    public interface DialogListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    public AgreementDialog(Context context, final DialogListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_agreement);
        // Neither the back button nor an outside tap closes it, so only the two buttons can.
        setCancelable(false);
        findViewById(R.id.tv_rule).setOnClickListener(v -> open(ruleUrl, "隐私协议"));
        findViewById(R.id.tv_agree).setOnClickListener(v -> open(agreeUrl, "服务政策"));
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, and the listener still receives
            // it.
            dismiss();
            listener.onConfirmClick(this);
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancelClick(this);
        });
    }

    /** The privacy terms (ruleUrl) and the service terms (agreeUrl). */
    public void setUrlAndTitle(String ruleUrl, String agreeUrl) {
        this.ruleUrl = ruleUrl;
        this.agreeUrl = agreeUrl;
    }

    private void open(String url, String title) {
        // Builds the Intent from the dialog's own context and passes the url and title as extras.
        getContext().startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }
}
