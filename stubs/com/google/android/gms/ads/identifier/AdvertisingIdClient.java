// Stand-in for the device's advertising id from Google Play services: an id made once on the device and kept, limited ad tracking off.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /** The id kept on this device; the first call makes it. */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // No main-thread check; Google Play services throws IllegalStateException there.
        SharedPreferences kept = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!kept.contains("id")) kept.edit().putString("id", UUID.randomUUID().toString()).commit();
        return new Info(kept.getString("id", null));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
