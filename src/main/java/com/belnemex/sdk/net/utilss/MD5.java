package com.belnemex.sdk.net.utilss;

/** 与 com.belnemex.gamesdk.net.utilss.MD5 为同一个类 */
public class MD5 extends com.belnemex.gamesdk.net.utilss.MD5 {
}
