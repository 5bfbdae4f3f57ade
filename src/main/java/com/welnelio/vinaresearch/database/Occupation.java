/*
 * Occupation list from JsonDataParser, plus a filter that keeps only the entries of one career.
 * The filter re-reads the occupation asset on each call, whatever key the instance was built with.
 * It returns a new list each time, empty when the file cannot be read or parsed.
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

public class Occupation extends JsonDataParser {
    public Occupation(Context context) {
        super(context, "occupation");
    }

    Occupation(Context context, String key) {
        super(context, key);
    }


    /**
     * Each call reads and parses the asset again instead of using the list the constructor already
     * loaded.
     */
    public ArrayList<JsonKeyValue> getByCareerId(int careerId) {
        String dataFile = DBJsonMapping.getFilePath("occupation");
        final ArrayList<JsonKeyValue> jsonKeyValues = new ArrayList<>();

        String json = null;
        try {
            InputStream is = this.context.getAssets().open(dataFile);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        JSONObject jsonObject = null;
        try {
            if (json != null)
                jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        if (jsonObject == null) {
            return jsonKeyValues;
        }

        // Keep only the occupations of the given career
        JSONArray arrData = jsonObject.optJSONArray("occupation");

        JSONObject entry;
        for (int i = 0; i < arrData.length(); i++) {
            entry = arrData.optJSONObject(i);

            // optInt gives 0 when career-id is absent, so such entries match only when careerId is
            // 0.
            int currentCareerId = entry.optInt("career-id");
            if (careerId == currentCareerId) {
                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                // Unlike loadData, a missing id or value does not drop the entry, because optInt
                // and optString fill in defaults. Example: an entry with career-id 3 and no id is
                // returned for careerId 3 with id 0.
                jsonKeyValue.setId(entry.optInt("id"));
                jsonKeyValue.setValue(entry.optString("value"));
                jsonKeyValues.add(jsonKeyValue);
            }
        }
        return jsonKeyValues;
    }

}
