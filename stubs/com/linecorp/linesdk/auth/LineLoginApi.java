// Stand-in for LINE Login: the login intent carries the account a run or test sets; reading it back signs in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;

public class LineLoginApi {
    /** Test hook: LINE account (e-mail) of the next login; its tokens and user id are this string; null cancels. */
    public static String signInAccount;

    private static final String EXTRA_ACCOUNT = "lineAccount";

    /**
     * channelId and params are ignored here, unlike LINE SDK.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent("com.linecorp.linesdk.LOGIN");
        if (signInAccount != null) intent.putExtra(EXTRA_ACCOUNT, signInAccount);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null) return new LineLoginResult(null, null);
        return new LineLoginResult(new LineCredential(new LineAccessToken(account)),
                new LineIdToken(account, account, account));
    }
}
