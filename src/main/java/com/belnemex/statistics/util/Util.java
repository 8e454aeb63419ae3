/*
 * Filters repeated clicks per int key by keeping each key's last click time.
 */
package com.belnemex.statistics.util;

import android.util.SparseArray;

public class Util {

    private static final SparseArray<Long> LAST_CLICK = new SparseArray<>();

    /** 同一个key在一秒内再次点击时为true */
    public static boolean isdoubleclick(int key) {
        long now = System.currentTimeMillis();
        Long last = LAST_CLICK.get(key);
        // The time is stored on every call, so taps 500 ms apart stay blocked after the first one:
        // each is under 1000 ms from the one before.
        LAST_CLICK.put(key, now);
        return last != null && now - last < 1000;
    }
}
