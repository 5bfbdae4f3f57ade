/*
 * Binds the ward key to JsonDataParser and adds a lookup of the wards belonging to one county.
 * getByCountyId reads the JSON asset itself, parses it with org.json and keeps only the array
 * items whose county-id matches, copying their id and value into JsonKeyValue objects.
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

public class Ward extends JsonDataParser {
    public Ward(Context context) {
        super(context, "ward");
    }

    Ward(Context context, String key) {
        super(context, key);
    }

    public ArrayList<JsonKeyValue> getByCountyId(int countyId) {
        // The asset path is resolved with the fixed key ward, not with any key given to the
        // constructor.
        String jsonFileName = DBJsonMapping.getFilePath("ward");
        ArrayList<JsonKeyValue> result = new ArrayList<>();
        String json = null;
        try {
            InputStream is = this.context.getAssets().open(jsonFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded as UTF-8; on IOException json stays null and the read failure is
            // reported to Crashlytics.
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // If the content cannot be read or parsed, jsonObject stays null and an empty list is returned.
        JSONObject jsonObject = null;
        try {
            if (json != null)
                jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        if (jsonObject == null) {
            return result;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("ward");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            // optInt yields 0 when county-id is missing, so a countyId of 0 also matches items
            // lacking that field; for countyId 12 only items with county-id 12 are kept, in file
            // order.
            if (countyId == item.optInt("county-id")) {
                JsonKeyValue keyValue = new JsonKeyValue();
                keyValue.setId(item.optInt("id"));
                keyValue.setValue(item.optString("value"));
                result.add(keyValue);
            }
        }
        return result;
    }
}
