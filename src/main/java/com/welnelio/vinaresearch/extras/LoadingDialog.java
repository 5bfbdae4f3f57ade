/*
 * Wraps a MaterialDialog that shows an indeterminate progress spinner with a title and message.
 * The title, message and cancelable flag are only read when showDialog builds the dialog, so
 * setters must be called before it; changes after that do not reach a dialog already on screen.
 * showDialog dismisses any dialog it showed earlier before building a new one, so repeated calls
 * leave at most one on screen.
 */
package com.welnelio.vinaresearch.extras;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnelio.vinaresearch.R;

public class LoadingDialog {
    /**
     * Defaults to false, so the user cannot dismiss the dialog by back press or outside touch
     * unless setCancelable(true) is called.
     */
    private boolean isCancel = false;
    private String title;
    private MaterialDialog dialog;
    private final Context context;

    public LoadingDialog(Context context) {
        this.context = context;
        // Defaults for the title and message come from string resources.
        waitingMessage = context.getString(R.string.waiting_message);
        title = context.getString(R.string.title_please_wait);
    }

    public LoadingDialog(Context context, String title, String waitingMessage) {
        this.context = context;
        this.waitingMessage = waitingMessage;
        this.title = title;
    }

    public void showDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .progress(true, 0)
                .cancelable(isCancel)
                .content(waitingMessage).show();
    }

    private String waitingMessage;


    public String getWaitingMessage() {
        return waitingMessage;
    }

    public void setWaitingMessage(String waitingMessage) {
        this.waitingMessage = waitingMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCancelable() {
        return isCancel;
    }

    public void setCancelable(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Does nothing if showDialog was never called.
     */
    public void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
}
