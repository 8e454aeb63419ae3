/*
 * Looks up resource ids by name at runtime in the package's own resources, through a single
 * instance created by init.
 */
package com.belnemex.gamesdk.utils;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class ResInstance {

    private static ResInstance mInstance;
    private final Context mContext;

    private ResInstance(Context context) {
        mContext = context;
    }

    /**
     * Must run before getInstance is used, otherwise getInstance returns null; the application
     * context is kept so that no Activity is held.
     */
    public static void init(Context context) {
        mInstance = new ResInstance(context.getApplicationContext());
    }

    public static ResInstance getInstance() {
        return mInstance;
    }

    private int getIdentifier(String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }
}
