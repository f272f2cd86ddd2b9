/*
 * Holds one product group from the get-product-group reply sketched below: an id, an image address
 * and a title, all kept as strings with plain getters and setters.
 */
package com.dradeto.base.bean.product;

public class GoodsGroup {

/*
    "status": "00",
    "notice": "获取商品组成功",
    "product_group_info": [
    {
        "group_id": "第一个商品组的id",
        "group_image_url": "第一个商品组的图片",
        "group_title": "第一个商品组的标题"
    },
    {
        "group_id": "第二个商品组的id",
        "group_image_url": "第二个商品组的图片",
        "group_title": "第二个商品组的标题"
    }*/

    private String group_id;
    /**
     * The field names copy the sample's keys, underscores included, so this bean lines up with
     * that reply key for key.
     */
    private String group_image_url;
    private String group_title;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_image_url() {
        return group_image_url;
    }

    public void setGroup_image_url(String group_image_url) {
        this.group_image_url = group_image_url;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }
}
