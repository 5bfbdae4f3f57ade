// Stand-in for Firebase Auth: the signed-in user (phone number, or the id token of a provider account).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String phoneNumber;
    private final String idToken;

    FirebaseUser(String phoneNumber, String idToken) {
        this.phoneNumber = phoneNumber;
        this.idToken = idToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * forceRefresh is ignored; the token never changes.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + (phoneNumber != null ? phoneNumber : "oauth") + "}";
    }
}
