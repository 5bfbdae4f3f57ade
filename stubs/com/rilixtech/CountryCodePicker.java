// Stand-in for CountryCodePicker (com.rilixtech): shows the selected country's dial code, Vietnam (+84).
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    /**
     * Fixed; the user cannot pick another country.
     */
    private final String selectedCountryCode = "84";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setText("VN +" + selectedCountryCode);
    }

    /** The dial code without the plus, e.g. "84". */
    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }
}
