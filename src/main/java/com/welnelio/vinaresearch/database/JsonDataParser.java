/*
 * Reads an asset JSON file chosen by a key and turns the array stored under that same key into a
 * list of id/value entries, once, in the constructor. Later calls only search or return that list.
 * A file that cannot be read or parsed leaves the list empty, and entries lacking an int id or
 * string value are skipped. Subclasses fix the key; Gender, for example, reads the gender array.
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

public class JsonDataParser {
    protected JSONObject data;
    protected Context context;
    private final String key;
    private String dataFile = "";

    /**
     * Filled once by loadData and returned directly by getData(), so any change a caller makes to
     * that list is seen by this parser.
     */
    private final ArrayList<JsonKeyValue> jsonKeyValues = new ArrayList<>();


    JsonDataParser(Context context, String key) {
        this.context = context;
        this.key = key;
        // The key does two jobs: it selects the asset path, and it names the JSON array read from
        // that file.
        this.dataFile = DBJsonMapping.getFilePath(key);
        this.loadData();
    }

    public ArrayList<JsonKeyValue> getData() {
        return this.jsonKeyValues;
    }

    /**
     * Returns the first entry with this id, or null.
     */
    public JsonKeyValue getData(int id) {
        for (int i = 0; i < this.jsonKeyValues.size(); i++) {
            JsonKeyValue jsonKeyValue = this.jsonKeyValues.get(i);
            if (id == jsonKeyValue.getId()) {
                return jsonKeyValue;
            }
        }

        return null;
    }


    /**
     * Returns the whole entry whose value equals the given text exactly, case included, or null
     * when none does.
     */
    public JsonKeyValue getIdByValue(String value) {
        for (int i = 0; i < this.jsonKeyValues.size(); i++) {
            JsonKeyValue jsonKeyValue = this.jsonKeyValues.get(i);
            if (jsonKeyValue.getValue().equals(value)) {
                return jsonKeyValue;
            }
        }

        return null;
    }

    private ArrayList<JsonKeyValue> loadData() {
        String json = null;
        try {
            InputStream is = this.context.getAssets().open(this.dataFile);

            // The whole file is read into one buffer sized from available(), then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            // On a read failure json stays null, which later leaves the list empty. The exception
            // is also reported to Crashlytics.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        JSONObject jsonObject = null;
        try {
            if (json != null)
                jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        // Invalid JSON also ends here, with the list left empty.
        if (jsonObject == null) {
            return this.jsonKeyValues;
        }

        // Entries are stored under the parser's key
        JSONArray arrData = jsonObject.optJSONArray(key);

        JSONObject entry;
        for (int i = 0; i < arrData.length(); i++) {
            try {
                entry = arrData.getJSONObject(i);

                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                // getInt and getString throw when an entry lacks id or value or has the wrong
                // type. Only that entry is dropped; the rest are kept.
                jsonKeyValue.setId(entry.getInt("id"));
                jsonKeyValue.setValue(entry.getString("value"));

                this.jsonKeyValues.add(jsonKeyValue);
            } catch (JSONException e) {
            }
        }
        return this.jsonKeyValues;
    }
}
