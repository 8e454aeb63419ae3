/*
 * Static strings for the current account's unread news, empty until they are set.
 */
package com.belnemex.gamesdk.utils;

/** 当前账号的未读消息 */
public class Constants {

    public static String NEWS_TITLE = "";
    public static String NEWS_CONTENT = "";
    public static String NEWS_ID = "";
}
