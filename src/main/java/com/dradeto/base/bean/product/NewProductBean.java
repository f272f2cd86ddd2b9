/*
 * One page of home-page product groups: the paging numbers plus this page's GoodsGroup list.
 * current_page and total_number_of_pages together tell whether another page exists; for example,
 * page 1 of 3 leaves two more to fetch. status and notice are filled from JSON but have no
 * accessors.
 */
package com.dradeto.base.bean.product;

import java.util.List;

/**
 * 首页商品组的一页：get_product_group返回的payload
 */
public class NewProductBean {

    /**
     * {
     * "status": "00",
     * "notice": "获取商品组成功",
     * "current_page": 1,
     * "total_number_of_pages": 3,
     * "product_group_info": [{"group_id": ..., "group_image_url": ..., "group_title": ...}]
     * }
     */
    private String status;
    private String notice;
    private int current_page;   //当前页
    private int total_number_of_pages;  //总页数
    private List<GoodsGroup> product_group_info;    //本页的商品组

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_number_of_pages() {
        return total_number_of_pages;
    }

    public void setTotal_number_of_pages(int total_number_of_pages) {
        this.total_number_of_pages = total_number_of_pages;
    }

    /**
     * The groups of the product_group_info key.
     */
    public List<GoodsGroup> getGroups() {
        return product_group_info;
    }

    public void setGroups(List<GoodsGroup> groups) {
        this.product_group_info = groups;
    }
}
