/*
 * Callback subclass that only forwards the result class; onNext and onError stay abstract.
 */
package com.belnemex.gamesdk.net.http;

public abstract class CallBackAdapter<T> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }
}
