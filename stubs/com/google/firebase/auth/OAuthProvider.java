// Stand-in for Firebase Auth OAuthProvider (Sign in with Apple): signs in the account a run or test sets.
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {
    /** Test hook: account whose id token the next provider sign-in returns; null means the user cancels. */
    public static String signInAccount;

    private final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        /**
         * Scopes are dropped here, unlike Firebase Auth.
         */
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
