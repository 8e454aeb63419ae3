package com.belnemex.mobile.utils;

/** 与 com.belnemex.gamesdk.utils.ImageUtils 为同一个类 */
public class ImageUtils extends com.belnemex.gamesdk.utils.ImageUtils {
}
