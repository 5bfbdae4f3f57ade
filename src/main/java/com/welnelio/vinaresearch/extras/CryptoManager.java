/*
 * Chooses between an encrypted and a plain SharedPreferences file by key: keys listed in
 * Keys.ARRAY_SECRET_PREFERENCES go to the encrypted file, and all others go to the plain one. Both
 * files are opened through the application context from MyApplication.
 */
package com.welnelio.vinaresearch.extras;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.welnelio.vinaresearch.MyApplication;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class CryptoManager {

    public static SharedPreferences getSharedPreferencesForKey(String key) {
        // The list is rebuilt from the array on each call and matched with equals, so the key must
        // match an entry exactly, including case.
        if (Arrays.asList(Keys.ARRAY_SECRET_PREFERENCES).contains(
                key)) {
            return getSecretSharedPreferences();
        } else {
            return getUnsecretSharedPreferences();
        }
    }

    public static SharedPreferences getSecretSharedPreferences() {
        try {
            // The AES-256-GCM master key is created in the Android Keystore on first use and
            // reused afterwards under the same alias; a new EncryptedSharedPreferences object is
            // built on every call.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            return EncryptedSharedPreferences.create(
                    "com.welnelio.vinaresearch_preferences_scr",
                    masterKeyAlias,
                    MyApplication.getAppContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // Checked keystore and IO failures are rethrown unchecked, so callers get a crash
            // rather than a fallback to the plain file.
            throw new RuntimeException(e);
        }
    }

    public static SharedPreferences getUnsecretSharedPreferences() {
        return MyApplication.getAppContext().getSharedPreferences(
                "com.welnelio.vinaresearch_preferences",
                Context.MODE_PRIVATE);
    }
}
