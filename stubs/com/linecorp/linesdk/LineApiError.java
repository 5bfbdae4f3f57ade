// Stand-in for LINE SDK: error details of a login (none for success or cancel).
package com.linecorp.linesdk;

public class LineApiError {
    public static final LineApiError DEFAULT = new LineApiError();

    @Override
    public String toString() {
        return "LineApiError{no error}";
    }
}
