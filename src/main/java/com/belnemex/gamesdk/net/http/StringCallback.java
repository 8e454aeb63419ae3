/*
 * Holds one abstract hook that subclasses implement to receive a request's text result.
 */
package com.belnemex.gamesdk.net.http;

/**
 * 返回原始字符串，失败时为空字符串
 */
public abstract class StringCallback {

    public abstract void onResult(String result);
}
