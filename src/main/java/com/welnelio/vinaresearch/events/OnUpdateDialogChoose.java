/*
 * Callbacks for three dialog outcomes: update, cancel, and cancel of a required update.
 */
package com.welnelio.vinaresearch.events;

public interface OnUpdateDialogChoose {
    void onUpdate();
    void onCancel();
    void onCancelRequireUpdate();
}
