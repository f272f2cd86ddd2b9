/*
 * One page of products under a second-level category: a status, the page title and a list of
 * nested Products entries. Every product value, price and term included, is kept as a string, so
 * values such as "99" and "12" need parsing before they can be compared or multiplied.
 */
package com.dradeto.base.bean.product;

import java.util.List;

/**
 * 二级类目下的商品：get_category_products返回的一页
 */
public class SecondCategoryProductsBean {

    /**
     * {
     * "status": "success",
     * "title": "手机",
     * "products": [{
     * "product_id": "135533",
     * "product_name": "商品名",
     * "price": "99",
     * "term": "12",
     * "product_img": "商品图片地址的part部分"
     * }]
     * }
     */
    private String status;
    private String title;
    private List<Products> products;

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public List<Products> getProducts() {
        return products;
    }

    /**
     * 一个商品：price为每月金额，term为期数
     */
    public static class Products {
        private String product_id;
        private String product_name;
        private String price;
        private String term;
        private String product_img;

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getPrice() {
            return price;
        }

        public String getTerm() {
            return term;
        }

        public String getProduct_img() {
            return product_img;
        }
    }
}
