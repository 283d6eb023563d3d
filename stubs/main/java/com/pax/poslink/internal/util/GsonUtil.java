// Stand-in for the card-terminal library's shared Gson; Base64 text keeps its '=' unescaped.
package com.pax.poslink.internal.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson() {
        return gson;
    }
}
