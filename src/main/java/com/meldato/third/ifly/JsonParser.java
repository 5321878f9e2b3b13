package com.meldato.third.ifly;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the iFlytek dictation result format: ws holds the words, each word's cw its candidates.
 */
public class JsonParser {
    /**
     * Joins the first candidate of every word; bad JSON gives "".
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return ret.toString();
    }
}
