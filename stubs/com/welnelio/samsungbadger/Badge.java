// Stand-in for samsungbadger: sets the app icon badge through Samsung's launcher badge provider.
package com.welnelio.samsungbadger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Badge {
    private static final String AUTHORITY = "com.sec.badge";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/apps");

    private Badge() {
    }

    /** True when the launcher offers Samsung's badge provider. */
    public static boolean isBadgingSupported(Context context) {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    /** Writes the count for this app's launcher activity, adding its row when there is none. */
    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        String pkg = context.getPackageName();
        String cls = launch.getComponent().getClassName();
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put("class", cls);
        values.put("badgecount", count);
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(CONTENT_URI, values, "package=? AND class=?", new String[]{pkg, cls}) == 0) {
            resolver.insert(CONTENT_URI, values);
        }
    }
}
