/*
 * Parses JSON into an object of any given type through one shared Gson instance; callers cast the
 * result.
 */
package com.belnemex.gamesdk.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtility {

    private static final Gson GSON = new Gson();

    public static Object createStrongObjectFromJSON(Type type, String json) {
        return GSON.fromJson(json, type);
    }
}
