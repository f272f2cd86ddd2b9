package com.dradeto.base.bean.product;

import java.util.List;

/**
 * Wraps the all-category response. The field name mirrors the all_category_info key of the sample.
 * The sample's status key has no field here.
 */
public class CommodityCategory {

    /**
     * {
     * "status" : "00",
     * "all_category_info" : [{
     * "category_name" : "手机设备",
     * "first_category_id" : 1,
     * "second_category" : [{
     * "category_name" : "手机",
     * "second_category_id" : 2,
     * "product_in_category_cnt" : 1
     * }, {
     * "category_name" : "笔记本",
     * "second_category_id" : 3,
     * "product_in_category_cnt" : 0
     * }]
     * }, {
     * "category_name" : "玩具服装",
     * "first_category_id" : 253,
     * "second_category" : [{
     * "category_name" : "玩具模型",
     * "second_category_id" : 4,
     * "product_in_category_cnt" : 1
     * }, {
     * "category_name" : "童装",
     * "second_category_id" : 204,
     * "product_in_category_cnt" : 2
     * }
     * ]
     * }
     * ]
     * }
     */

    public List<FirstSecondCategory> all_category_info; //全部一级二级类目信息列表

    /**
     * Returns null until set. There is no default empty list.
     */
    public List<FirstSecondCategory> getAll_category_info() {
        return all_category_info;
    }

    public void setAll_category_info(List<FirstSecondCategory> all_category_info) {
        this.all_category_info = all_category_info;
    }
}
