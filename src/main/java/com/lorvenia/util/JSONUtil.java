/*
 * Converts org.json arrays into typed lists with Gson and checks the status field of API
 * responses.
 */
package com.lorvenia.util;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    public static <T> ArrayList<T> jsonarrayToList(JSONArray array, Class<T> pojo) {

        final ArrayList<T> reslist = new ArrayList<T>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is taken as a string with optString and parsed into pojo; a null
                // array yields an empty list.
                reslist.add(new Gson().fromJson(array.optString(i), pojo));
            }
        }

        return reslist;
    }

    public static boolean isSuccess(final JSONObject response) {

        // A missing status reads as 0 and counts as failure.
        return response.optInt("status") == 200;
    }
}
