/*
 * Server host names, the SDK version string sent at init, and the current account's age level held
 * as shared mutable state.
 */
package com.belnemex.statistics.entity;

public class Constants {

    public static final String BASE_HOST = "belnemex.com";
    public static final String BASE_WWW_HOST = "www." + BASE_HOST;
    public static final String SDK_VERSION = "1.0.0";
    /** 当前账号的年龄段，0为未实名 */
    public static int ageLevel = 0;
}
