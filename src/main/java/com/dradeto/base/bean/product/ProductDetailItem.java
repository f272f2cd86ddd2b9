/*
 * Details of one product, all kept as strings. Both image fields hold only a path part that must
 * be joined to a server address, while product_details_content_url is already a complete address.
 * The per-installment cost stays as text such as "100.00", so it must be parsed before any
 * arithmetic.
 */
package com.dradeto.base.bean.product;

/**
 * 一个商品的详情
 */
public class ProductDetailItem {

    /**
     * {
     * "product_name": "商品名",
     * "product_image": "大图地址的part部分",
     * "product_image_small": "小图地址的part部分",
     * "cost_for_each_installment": "100.00",
     * "product_details_content_url": "商品介绍页面的完整地址"
     * }
     */
    private String product_name;
    private String product_image;
    private String product_image_small;
    private String cost_for_each_installment;   //每期金额
    private String product_details_content_url;

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_image_small() {
        return product_image_small;
    }

    public String getCost_for_each_installment() {
        return cost_for_each_installment;
    }

    public String getProduct_details_content_url() {
        return product_details_content_url;
    }
}
