/*
 * Holds a generic server reply: a ret status code, a message, a data payload kept as raw JSON
 * text, a session id and an age level, all read-only.
 */
package com.belnemex.gamesdk.net.model;

public class CommenHttpResult {

    private int ret;
    private String msg;
    /** json文本 */
    private String data;
    private String sessionid;
    private int ageLevel;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public String getSessionid() {
        return sessionid;
    }

    public int getAgeLevel() {
        return ageLevel;
    }
}
