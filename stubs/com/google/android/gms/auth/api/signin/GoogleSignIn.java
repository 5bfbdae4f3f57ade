// Stand-in for Google Sign-In: the sign-in intent carries the account a run or test sets; reading it back signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public final class GoogleSignIn {
    /** Test hook: e-mail of the account the next sign-in picks (its id token is the same string); null cancels. */
    public static String signInAccount;

    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Options are ignored: the id token is always set, unlike Google, which needs
        // requestIdToken.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        // The library's own factory: id, id token, e-mail, names, photo, expiry, obfuscated id, scopes.
        return Tasks.forResult(GoogleSignInAccount.zaa(email, email, email, email, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, email, Collections.emptySet()));
    }
}
