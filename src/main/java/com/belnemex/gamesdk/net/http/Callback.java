/*
 * Base class for typed JSON replies; ZtHttpUtils.RequestCall.execute calls onResponse on the main
 * thread with the reply body.
 */
package com.belnemex.gamesdk.net.http;

import com.belnemex.gamesdk.net.utilss.json.JsonUtility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析返回的json：ret为1时回调onNext，否则onError；网络或解析失败时onError(-1, 原因)
 */
public abstract class Callback<T> {

    private final Class<T> mClass;

    public Callback(Class<T> clazz) {
        mClass = clazz;
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int ret, String msg);

    void onResponse(String body) {
        T result;
        int ret;
        String msg;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonElement retElement = json.get("ret");
            // A missing ret becomes -1 and goes to onError; for example, {"ret":0,"msg":"x"} gives
            // onError(0, x).
            ret = retElement == null ? -1 : retElement.getAsInt();
            msg = json.has("msg") ? json.get("msg").getAsString() : "";
            // The whole body is converted to T even when ret is not 1, so a conversion failure
            // reports -1 instead of the server's code.
            result = mClass.cast(JsonUtility.createStrongObjectFromJSON(mClass, body));
        } catch (RuntimeException e) {
            onError(-1, String.valueOf(e.getMessage()));
            return;
        }
        if (ret == 1) {
            onNext(result);
        } else {
            onError(ret, msg);
        }
    }
}
