package com.dradeto.base.bean.order;

import java.io.Serializable;

/**
 * 订单状态详情
 */
public class OrderStatusDetails implements Serializable {

    /**
     * 逾期天数
     */
    private String missed_days;
    /**
     * 剩余天数
     */
    private String remain_days;

    /**
     * Day counts stay strings as received. Nothing converts them to numbers, so empty or
     * non-numeric values pass through.
     */
    public String getMissed_days() {
        return missed_days;
    }

    public void setMissed_days(String missed_days) {
        this.missed_days = missed_days;
    }

    public String getRemain_days() {
        return remain_days;
    }

    public void setRemain_days(String remain_days) {
        this.remain_days = remain_days;
    }


}
