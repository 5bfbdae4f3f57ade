// Stand-in for Firebase phone auth: "sends" a random 6-digit code by writing it to the log (tag PhoneAuth).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No SMS is sent and onVerificationCompleted is never called, unlike Firebase, which can verify a
 * number automatically. Here the code only goes to the log and lastCode, and each code stays
 * pending until a matching check uses it.
 */
public class PhoneAuthProvider {
    /** Test hook: the code sent by the last verifyPhoneNumber. */
    public static volatile String lastCode;

    private static final SecureRandom RANDOM = new SecureRandom();
    // verification id -> {code, phone number}
    private static final Map<String, String[]> PENDING = new HashMap<>();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        String phone = options.phoneNumber;
        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "Số điện thoại không hợp lệ.")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (PENDING) {
            PENDING.put(verificationId, new String[]{code, phone});
        }
        lastCode = code;
        Log.i("PhoneAuth", "SMS code for " + phone + ": " + code);
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number that the credential proves, or null when its code is wrong. */
    static String check(PhoneAuthCredential credential) {
        synchronized (PENDING) {
            String[] sent = PENDING.get(credential.verificationId);
            if (sent == null || !sent[0].equals(credential.smsCode)) return null;
            PENDING.remove(credential.verificationId);
            return sent[1];
        }
    }
}
