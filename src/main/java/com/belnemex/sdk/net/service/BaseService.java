package com.belnemex.sdk.net.service;

/** 与 com.belnemex.gamesdk.net.service.BaseService 为同一个类 */
public class BaseService extends com.belnemex.gamesdk.net.service.BaseService {
}
