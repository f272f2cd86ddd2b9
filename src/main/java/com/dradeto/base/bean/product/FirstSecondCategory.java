package com.dradeto.base.bean.product;

import java.util.List;

/**
 * One entry of all_category_info: a first-level category with its second-level children.
 */
public class FirstSecondCategory {

    /**
     * {
     * "parent_id": 1,
     * "parent_name": "手机设备",
     * "second_category": [{"id": 2, "category_name": "手机", "category_image": "..."}]
     * }
     */
    private int parent_id;
    private String parent_name;
    private List<CategoryBean> second_category;

    public int getParent_id() {
        return parent_id;
    }

    public String getParent_name() {
        return parent_name;
    }

    public List<CategoryBean> getSecond_category() {
        return second_category;
    }
}
