/*
 * Order-list payload holding a status string, the list of Orders entries and a UserStatus, each
 * exposed through a read-only getter with no setters.
 */
package com.dradeto.base.bean.order;

import java.util.List;

/**
 * 订单列表：list_all_orders / list_all_unpaid_orders返回的payload
 */
public class Order {

    /**
     * status -- 请求状态，"success"
     * orders -- 订单列表
     * userStatus -- 用户认证状态
     */
    private String status;
    private List<Orders> orders;
    private UserStatus userStatus;

    public String getStatus() {
        return status;
    }

    public List<Orders> getOrders() {
        return orders;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }
}
