// Stand-in for LINE SDK: how a login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL
}
