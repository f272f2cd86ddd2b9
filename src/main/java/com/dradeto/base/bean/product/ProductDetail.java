/*
 * Product-detail response holding a status string and the wrapped ProductDetailItem; if the JSON
 * lacks product_details, its getter returns null, so check status first.
 */
package com.dradeto.base.bean.product;

/**
 * 商品详情：get_product_details_and_status返回的payload
 */
public class ProductDetail {

    /**
     * status -- "success"，"sell_out" 已售罄，"fail" 没有商品信息
     * product_details -- 商品详情
     */
    private String status;
    private ProductDetailItem product_details;

    public String getStatus() {
        return status;
    }

    public ProductDetailItem getProduct_details() {
        return product_details;
    }
}
