package com.alnoro.wrenda.commonlibrary.tools.network;

import org.json.JSONObject;

/** Lenient reads of server JSON. */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** A boolean sent as true/false, 1/0 or "true"/"1"; the default when absent or anything else. */
    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        Object value = json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) return true;
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) return false;
        }
        return defValue;
    }
}
