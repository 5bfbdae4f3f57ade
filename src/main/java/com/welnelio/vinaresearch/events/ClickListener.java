/*
 * Callback receiving the clicked view and its list position, separately for short and long clicks.
 */
package com.welnelio.vinaresearch.events;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
