/*
 * One ordered product with its name and an image path part; Serializable, so it can travel inside
 * serialized order data.
 */
package com.dradeto.base.bean.order;

import java.io.Serializable;

/**
 * 订单中的一个商品
 */
public class Products_ordered implements Serializable {

    /**
     * 商品名称
     */
    private String product_name;
    /**
     * 商品图片地址的part部分
     */
    private String product_image;

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }
}
