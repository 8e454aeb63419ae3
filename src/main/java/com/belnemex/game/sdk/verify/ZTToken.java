/*
 * Immutable login result holding a success flag, user id, user name and session token, built by
 * OnLoginProcessListener from the current session.
 */
package com.belnemex.game.sdk.verify;

/** 登录结果 */
public class ZTToken {

    private final boolean suc;
    private final String userID;
    private final String username;
    private final String token;

    public ZTToken(boolean suc, String userID, String username, String token) {
        // The flag comes from the session's ret code and is true only when that code equals 1.
        this.suc = suc;
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    /** 不含token，可写入日志 */
    @Override
    public String toString() {
        return "ZTToken{suc=" + suc + ", userID=" + userID + ", username=" + username + "}";
    }
}
