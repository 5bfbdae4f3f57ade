// Stand-in for Google Sign-In: the client whose intent carries GoogleSignIn.signInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * signOut() here clears nothing and returns a finished task, unlike Google's client.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (GoogleSignIn.signInAccount != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.signInAccount);
        }
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
