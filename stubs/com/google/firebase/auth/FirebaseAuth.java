// Stand-in for Firebase Auth: signs in with the phone codes of PhoneAuthProvider and the OAuthProvider account.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Locale;

/**
 * The signed-in user lives only in memory and is lost with the process, unlike Firebase Auth,
 * which persists it; provider sign-in opens no activity.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;
    private String languageCode = "";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public void useAppLanguage() {
        languageCode = Locale.getDefault().getLanguage();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String code) {
        languageCode = code;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.check(credential);
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "Mã xác minh không đúng."));
        }
        return signIn(new FirebaseUser(phone, null));
    }

    /** No provider flow is ever left pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String account = OAuthProvider.signInAccount;
        if (account == null) {
            return Tasks.forException(new FirebaseException("Người dùng đã hủy đăng nhập."));
        }
        return signIn(new FirebaseUser(null, account));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
