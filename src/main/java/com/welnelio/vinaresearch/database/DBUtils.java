/*
 * Builds fixed choice lists, either from string arrays written here or from Android string-array
 * resources, and looks entries up by id. Every list is rebuilt on each call and numbered by
 * position, so an entry's id is its index plus one.
 */
package com.welnelio.vinaresearch.database;

import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;

import java.util.ArrayList;

public class DBUtils {
    /**
     * Ids start at 1 and follow array order. For NUM_CHILD, the first label gets id 1 and the
     * sixth, last label gets id 6. Reordering or inserting labels changes the id of every entry
     * after the change.
     */
    private static ArrayList<JsonKeyValue> generateKeyValueData(String[] values) {
        ArrayList<JsonKeyValue> arrayList = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            JsonKeyValue keyValueModel = new JsonKeyValue();
            keyValueModel.setId(i + 1);
            keyValueModel.setValue(values[i]);

            arrayList.add(keyValueModel);
        }
        return arrayList;
    }

    /**
     * Linear search that returns the first entry with this id, or null. Because generated ids run
     * from 1 to the list size, any id outside that range gives null.
     */
    private static JsonKeyValue getValue(ArrayList<JsonKeyValue> values, int id) {
        for (int i = 0; i < values.size(); i++) {
            JsonKeyValue model = values.get(i);
            if (model.getId() == id) {
                return model;
            }
        }

        return null;
    }

    public static ArrayList<JsonKeyValue> NUM_CHILD() {
        String[] children = {
                "1 anak", "2 anak", "3 anak", "4 anak", "5 anak atau lebih", "Tidak punya anak"
        };
        return generateKeyValueData(children);
    }

    public static ArrayList<JsonKeyValue> NUM_FAMILY() {
        String[] householdSizes = {
                "1 orang (hidup sendiri)",
                "2 orang",
                "3 orang",
                "4 orang",
                "5 orang",
                "6 orang",
                "7 orang",
                "8 orang",
                "9 orang",
                "10 orang atau lebih"
        };
        return generateKeyValueData(householdSizes);
    }

    public static ArrayList<JsonKeyValue> TIME_USE_INTERNET() {
        // The labels come from the app's resources, so their order there decides each entry's id.
        String[] data = MyApplication.getAppContext().getResources().getStringArray(R.array.time_use_internet);
        return generateKeyValueData(data);
    }

    public static ArrayList<JsonKeyValue> SMARTPHONE_TYPE() {
        String[] values = MyApplication.getAppContext().getResources().getStringArray(R.array.smartphone);
        return generateKeyValueData(values);
    }

    /**
     * Same search as getValue, open to callers that already hold a list.
     */
    public static JsonKeyValue getValueById(ArrayList<JsonKeyValue> list, int id) {
        for (JsonKeyValue keyValueModel : list) {
            if (keyValueModel.getId() == id) return keyValueModel;
        }

        return null;
    }

    public static ArrayList<JsonKeyValue> HOME_MODEL() {
        String[] values = MyApplication.getAppContext().getResources().getStringArray(R.array.home_model);
        return generateKeyValueData(values);
    }

    public static ArrayList<JsonKeyValue> STUDY_LEVEL() {
        String[] values = MyApplication.getAppContext().getResources().getStringArray(R.array.study_level);
        return generateKeyValueData(values);
    }

    /**
     * Rebuilds the whole list from resources on every call before searching it.
     */
    public static JsonKeyValue getTimeUseInternet(int id) {
        ArrayList<JsonKeyValue> list = TIME_USE_INTERNET();
        return getValue(list, id);
    }

    public static JsonKeyValue getStudyLevelById(int id) {
        ArrayList<JsonKeyValue> list = STUDY_LEVEL();
        return getValue(list, id);
    }
}
