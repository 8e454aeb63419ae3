/*
 * Immutable event carrying a single login result code.
 */
package com.belnemex.gamesdk.event;

public class LoginEvent {

    private final int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
