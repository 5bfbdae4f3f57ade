// Stand-in for LINE SDK: the OpenID token of a login.
package com.linecorp.linesdk;

/**
 * Holds only three of the LINE SDK token's claims.
 */
public class LineIdToken {
    private final String rawString;
    private final String subject;
    private final String email;

    public LineIdToken(String rawString, String subject, String email) {
        this.rawString = rawString;
        this.subject = subject;
        this.email = email;
    }

    public String getRawString() {
        return rawString;
    }

    public String getSubject() {
        return subject;
    }

    public String getEmail() {
        return email;
    }
}
