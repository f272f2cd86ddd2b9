/*
 * Recipient details of an order as plain strings, including province, city and district;
 * Serializable, so Java serialization can carry whole instances.
 */
package com.dradeto.base.bean.order;

import java.io.Serializable;

/**
 * 订单的收货人信息
 */
public class ContactInfo implements Serializable {

    /**
     * 收货人
     */
    private String recipient;
    /**
     * 手机号
     */
    private String cellphone;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 备注
     */
    private String remarks;
    /**
     * 省市区
     */
    private String province;
    private String city;
    private String district;
}
