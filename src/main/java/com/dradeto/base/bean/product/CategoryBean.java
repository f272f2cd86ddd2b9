/*
 * Category entry with id, name and image path; id and name have setters, so code can fill them
 * directly, as for first-level entries built from parent_id and parent_name, while the image has
 * only a getter.
 */
package com.dradeto.base.bean.product;

/**
 * 一个类目：二级类目列表中的一项，一级类目列表也用它装parent_id和parent_name
 */
public class CategoryBean {

    /**
     * {
     * "id": 2,
     * "category_name": "手机通讯",
     * "category_image": "类目图片地址的part部分"
     * }
     */
    private int id;
    private String category_name;
    private String category_image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }
}
