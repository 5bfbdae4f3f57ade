// Stand-in for Facebook Login: holds the account the next login returns, and logs out.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {
    /** Test hook: Facebook account of the next login (the access token is this string); null cancels. */
    public static String signInAccount;

    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ACCOUNT = "facebookAccount";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
