/*
 * Recipient fields sent when placing an order; its field names differ from ContactInfo's
 * (phone_number vs cellphone, notes vs remarks), so JSON keys for one do not fill the other.
 */
package com.dradeto.base.bean.order;

/**
 * 下单时的收货人信息（addressee_info）
 */
public class OrderProduceAddress {

    /**
     * 收货人
     */
    private String name;
    /**
     * 手机号
     */
    private String phone_number;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 备注
     */
    private String notes;
    /**
     * 省市区编码
     */
    private String province;
    private String city;
    private String district;
}
