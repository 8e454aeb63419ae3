package com.belnemex.mobile;

import com.belnemex.gamesdk.ZtCallBackListener;

/** 与 com.belnemex.gamesdk.ZtCallBackListener 为同一个类 */
public class BelneMexCallBackListener extends ZtCallBackListener {
}
