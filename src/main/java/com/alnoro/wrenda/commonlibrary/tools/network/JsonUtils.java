package com.alnoro.wrenda.commonlibrary.tools.network;

import org.json.JSONObject;

/** Reading server replies whose values may come as JSON booleans, numbers or strings. */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** true, "true", or a number other than 0 read as true; a missing or other value gives defValue. */
    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) return true;
            if (s.equalsIgnoreCase("false")) return false;
            try {
                return Double.parseDouble(s) != 0;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }
}
