/*
 * Holds the second-level categories under one parent: parent_id names the parent and
 * second_category lists the children as CategoryBean entries. parent_id does not appear in the
 * sample, so it stays 0 unless it is set.
 */
package com.dradeto.base.bean.product;

import java.util.List;

public class SecondCategory {

    /**
     *  "second_category": [{
     *   "category_name": "手机通讯",
     *   "id": 2
     *   },
     *  {
     *  "category_name": "笔记本",
     *  "id": 3
     *  }]
     */
    public int parent_id;
    public List<CategoryBean> second_category;

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public List<CategoryBean> getSecond_category() {
        return second_category;
    }

    public void setSecond_category(List<CategoryBean> second_category) {
        this.second_category = second_category;
    }
}
