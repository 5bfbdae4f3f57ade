/*
 * Turns key/value lists into the parallel label and ID arrays plus the label-to-ID map that a
 * GeneratedDataCheckBoxes holds, and converts between stored IDs and checkbox positions. Three
 * overloads of generateHashMapForCheckBoxes build the same three structures from a parsed JSON
 * result, a database query by type, or a ready list. getRealValueOfCheckboxes and realValueToIndex
 * then go from checked positions to IDs and back, using the ids array from such a holder as the
 * position-to-ID table.
 */
package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.database.DBKeyValue;
import com.welnelio.vinaresearch.database.JsonDataParser;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.models.KeyValueModel;
import com.welnelio.vinaresearch.pojo.GeneratedDataCheckBoxes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class InformationHelper {

    /**
     * For each entry of data, finds the first position in realValue holding the same number, e.g.
     * realValue {10, 20, 30} and data [30, 10] give {2, 0}; an entry with no match leaves null in
     * its slot, and optInt reads a missing or non-numeric entry as 0.
     */
    public static Integer[] realValueToIndex(Integer[] realValue, JSONArray data) {
        Integer[] result = new Integer[data.length()];

        for (int j = 0; j < data.length(); j++) {
            for (int i = 0; i < realValue.length; i++) {
                // Unboxes realValue[i], so a null element there throws a NullPointerException; the
                // break keeps the first match when IDs repeat.
                if (data.optInt(j) == realValue[i]) {
                    result[j] = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Inverse of realValueToIndex: with ids {10, 20, 30} and items_checked {2, 0} the result is
     * {30, 10}; a position outside ids throws ArrayIndexOutOfBoundsException.
     */
    public static Integer[] getRealValueOfCheckboxes(Integer[] ids, Integer[] items_checked) {
        Integer[] result = new Integer[items_checked.length];

        for (int j = 0; j < items_checked.length; j++) {
            result[j] = ids[items_checked[j]];
        }
        return result;
    }

    public static GeneratedDataCheckBoxes generateHashMapForCheckBoxes(JsonDataParser data) {
        ArrayList<JsonKeyValue> keyValueModel = data.getData();
        GeneratedDataCheckBoxes generatedDataCheckBoxes = new GeneratedDataCheckBoxes();

        // A null data list yields empty arrays and an empty map instead of failing.
        int size = keyValueModel != null ? keyValueModel.size() : 0;
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<>();
        String[] items = new String[size];
        Integer[] ids = new Integer[size];
        if (keyValueModel != null)

            for (int i = 0; i < size; i++) {
                JsonKeyValue keyValue = keyValueModel.get(i);
                items[i] = keyValue.getValue();
                ids[i] = keyValue.getId();
                // Labels are map keys, so a repeated label keeps its first insertion position but
                // takes the later ID, leaving the map smaller than the arrays.
                hashMap.put(keyValue.getValue(), keyValue.getId());
            }

        generatedDataCheckBoxes.ids = ids;
        generatedDataCheckBoxes.items = items;
        generatedDataCheckBoxes.hashMap = hashMap;
        return generatedDataCheckBoxes;
    }


    public static GeneratedDataCheckBoxes generateHashMapForCheckBoxes(String type) {
        DBKeyValue dbKeyValue = new DBKeyValue();
        // Same building steps as the JSON overload, with rows read from the database for the given
        // type.
        ArrayList<KeyValueModel> keyValueModel = dbKeyValue.selectAllKeyValue(type, null);
        GeneratedDataCheckBoxes generatedDataCheckBoxes = new GeneratedDataCheckBoxes();


        int size = keyValueModel != null ? keyValueModel.size() : 0;
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<>();
        String[] items = new String[size];
        Integer[] ids = new Integer[size];
        if (keyValueModel != null)

            for (int i = 0; i < size; i++) {
                KeyValueModel keyValue = keyValueModel.get(i);
                items[i] = keyValue.getValue();
                ids[i] = keyValue.getId();
                hashMap.put(keyValue.getValue(), keyValue.getId());
            }

        generatedDataCheckBoxes.ids = ids;
        generatedDataCheckBoxes.items = items;
        generatedDataCheckBoxes.hashMap = hashMap;
        return generatedDataCheckBoxes;
    }

    /**
     * Unlike the other overloads this one does not check for null, so a null list throws at
     * size().
     */
    public static GeneratedDataCheckBoxes generateHashMapForCheckBoxes(ArrayList<JsonKeyValue> keyValueModel) {
        GeneratedDataCheckBoxes generatedDataCheckBoxes = new GeneratedDataCheckBoxes();

        int size = keyValueModel.size();
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<>();
        String[] items = new String[size];
        Integer[] ids = new Integer[size];

        for (int i = 0; i < size; i++) {
            JsonKeyValue keyValue = keyValueModel.get(i);
            items[i] = keyValue.getValue();
            ids[i] = keyValue.getId();
            hashMap.put(keyValue.getValue(), keyValue.getId());
        }

        generatedDataCheckBoxes.ids = ids;
        generatedDataCheckBoxes.items = items;
        generatedDataCheckBoxes.hashMap = hashMap;
        return generatedDataCheckBoxes;
    }


}
