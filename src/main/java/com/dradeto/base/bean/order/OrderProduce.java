package com.dradeto.base.bean.order;

import com.dradeto.base.bean.Token;

/**
 * 根据产品ID订单生成
 */
public class OrderProduce {

    /**
     * 产品ID
     */
    private String product_id;
    /**
     * 商品数量
     */
    private String item_count;
    /**
     * 收货人信息
     */
    private OrderProduceAddress addressee_info;

    /**
     * token信息
     */
    private Token token;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * The item count is a String, so no numeric range or format is checked here; callers must
     * parse it.
     */
    public String getItem_count() {
        return item_count;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    public OrderProduceAddress getAddressee_info() {
        return addressee_info;
    }

    public void setAddressee_info(OrderProduceAddress addressee_info) {
        this.addressee_info = addressee_info;
    }

    /**
     * The token travels as a nested object inside the same bean as the order fields.
     */
    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
