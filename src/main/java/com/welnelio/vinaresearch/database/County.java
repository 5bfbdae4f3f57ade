/*
 * Reads the county asset file and filters its entries by province. getByProvinceId gets the path
 * from DBJsonMapping.getFilePath and reads the whole file into a string. It parses that string
 * into a JSONObject. Each element of its "county" array whose "province-id" equals the argument is
 * copied into a JsonKeyValue holding that element's id and value.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class County extends JsonDataParser {

    public County(Context context) {
        super(context, "county");
    }

    County(Context context, String key) {
        super(context, key);
    }

    public ArrayList<JsonKeyValue> getByProvinceId(int provinceId) {
        JSONObject jsonObject = null;
        String json = null;
        final String path = DBJsonMapping.getFilePath("county");
        final ArrayList<JsonKeyValue> county = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open(path);
            // available() is taken as the full length of the asset, so one read fills the buffer;
            // an IOException is logged and reported to Crashlytics, leaving json null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // If the read failed, json stays null and so does jsonObject, so an empty list is returned.
        try {
            if (json != null)
                jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        // A JSONException from parsing is swallowed above, so a malformed file also ends here and
        // the caller gets an empty list, never null.
        if (jsonObject == null) return county;

        final JSONArray data = jsonObject.optJSONArray("county");
        for (int i = 0; i < data.length(); i++) {
            JSONObject current = data.optJSONObject(i);
            // optInt returns 0 when "province-id" is absent, so a call with provinceId 0 also
            // matches entries that have no province id.
            if (provinceId == current.optInt("province-id")) {
                JsonKeyValue temp = new JsonKeyValue();
                temp.setId(current.optInt("id"));
                temp.setValue(current.optString("value"));
                county.add(temp);
            }
        }
        return county;
    }
}
