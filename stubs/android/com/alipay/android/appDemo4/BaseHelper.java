/*
 * Stand-in for the helper class of Alipay's client-payment demo: reads a payment result string
 * into JSON.
 */
package com.alipay.android.appDemo4;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class BaseHelper {

    /**
     * Splits src on split into key=value pairs (the value is all after the first '='), e.g.
     * "resultStatus={9000};memo={};result={...}" on ";" gives result = "{...}".
     */
    public static JSONObject string2JSON(String src, String split) throws JSONException {
        JSONObject json = new JSONObject();
        for (String pair : src.split(Pattern.quote(split))) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return json;
    }
}
