/*
 * Immutable holder for what the gift detail page shows: a bitmap, one gift entry and an int gift
 * type, all fixed at construction.
 */
package com.belnemex.gamesdk.statistics.entity;

import android.graphics.Bitmap;

import com.belnemex.gamesdk.net.model.GiftHttpResult;

/** 礼包详情页的参数 */
public class GiftDetailEntity {

    private final Bitmap bitmap;
    private final GiftHttpResult.DataBean giftDetail;
    private final int giftType;

    /**
     * None of the arguments are checked, so null values pass straight through to the getters.
     */
    public GiftDetailEntity(Bitmap bitmap, GiftHttpResult.DataBean giftDetail, int giftType) {
        this.bitmap = bitmap;
        this.giftDetail = giftDetail;
        this.giftType = giftType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public GiftHttpResult.DataBean getGiftDetail() {
        return giftDetail;
    }

    public int getGiftType() {
        return giftType;
    }
}
