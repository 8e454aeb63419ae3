/*
 * Immutable payment order made of an order id, a whole-yuan price and a product name; PayFragment
 * shows it and sends the id and price to the payment page.
 */
package com.belnemex.gamesdk;

/** 游戏发起支付的订单 */
public class ZtPayParams {

    private final String orderID;
    /** 元 */
    private final int price;
    private final String productName;

    public ZtPayParams(String orderID, int price, String productName) {
        this.orderID = orderID;
        this.price = price;
        this.productName = productName;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }
}
