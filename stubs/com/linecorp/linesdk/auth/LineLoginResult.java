// Stand-in for LINE Login: the outcome of a login (success with credentials, or cancel).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;

public class LineLoginResult {
    private final LineCredential credential;
    private final LineIdToken idToken;

    LineLoginResult(LineCredential credential, LineIdToken idToken) {
        this.credential = credential;
        this.idToken = idToken;
    }

    /**
     * Only SUCCESS or CANCEL here, chosen by whether a credential exists; never one of the SDK's
     * error codes.
     */
    public LineApiResponseCode getResponseCode() {
        return credential != null ? LineApiResponseCode.SUCCESS : LineApiResponseCode.CANCEL;
    }

    public LineCredential getLineCredential() {
        return credential;
    }

    public LineIdToken getLineIdToken() {
        return idToken;
    }

    public LineApiError getErrorData() {
        return LineApiError.DEFAULT;
    }
}
