/*
 * Callback that hands a loaded QQuestion to its listener through update.
 */
package com.welnelio.vinaresearch.events;

import com.welnelio.vinaresearch.pojo.QQuestion;

public interface OnQuickSurveyLoaded {
    void update(QQuestion question);
}
