/*
 * Shares one Gson, built once when the class loads, with every caller.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import com.google.gson.Gson;

/** One shared Gson. */
public final class GSONUtil {

    private static final Gson GSON = new Gson();

    private GSONUtil() {
    }

    public static Gson getGsonInstance() {
        return GSON;
    }
}
