/*
 * Wraps the first reply of a product detail view: a status string plus one Product under
 * choice_product, whose own status is a separate field.
 */
package com.dradeto.base.bean.product;

public class ProductFirst {
    /**
     * 产品详情的第一次显示，获取图片列表
     * select_choice_content -- 商品信息
     * chioce_product -- 商品列表
     * status -- 请求状态
     */
    private String status;
    private Product choice_product;

    public Product getChoice_product() {
        return choice_product;
    }

    public void setChoice_product(Product choice_product) {
        this.choice_product = choice_product;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
