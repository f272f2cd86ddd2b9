package com.dradeto.base.bean.order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单管理实体类
 */
public class Orders implements Serializable {
    /**
     * 总共期数
     */
    private int total_number_of_installments;
    /**
     * 已支付期数
     */
    private int number_of_installments_paid;
    /**
     * 每期金额
     */
    private String installment_amount;
    /**
     * 订单Id
     */
    private String order_id;
    /**
     * 订单状态
     */
    private String order_status;
    /**
     * 创建时间
     */
    private String order_created_time;
    /**
     * 订单商品
     */
    private List<Products_ordered> products_ordered;
    /**
     * 地址联系人
     */
    private ContactInfo contactInfo;
    /**
     * 订单状态详情
     */
    private OrderStatusDetails order_status_details;

    /**
     * Installment counts are ints, so absent values read as 0.
     */
    public int getTotal_number_of_installments() {
        return total_number_of_installments;
    }

    public void setTotal_number_of_installments(int total_number_of_installments) {
        this.total_number_of_installments = total_number_of_installments;
    }

    /**
     * Remaining installments would be total minus paid, for example 12 - 4 = 8. Nothing here keeps
     * paid at or below total.
     */
    public int getNumber_of_installments_paid() {
        return number_of_installments_paid;
    }

    public void setNumber_of_installments_paid(int number_of_installments_paid) {
        this.number_of_installments_paid = number_of_installments_paid;
    }

    /**
     * The per-installment amount stays a String, with no currency parsing or rounding here.
     */
    public String getInstallment_amount() {
        return installment_amount;
    }

    public void setInstallment_amount(String installment_amount) {
        this.installment_amount = installment_amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_created_time() {
        return order_created_time;
    }

    public void setOrder_created_time(String order_created_time) {
        this.order_created_time = order_created_time;
    }

    /**
     * The list is returned and stored by reference, so changes to it show up in this order.
     */
    public List<Products_ordered> getProducts_ordered() {
        return products_ordered;
    }

    public void setProducts_ordered(List<Products_ordered> products_ordered) {
        this.products_ordered = products_ordered;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Every field type must be Serializable for Orders to serialize, and OrderStatusDetails is.
     */
    public OrderStatusDetails getOrder_status_details() {
        return order_status_details;
    }

    public void setOrder_status_details(OrderStatusDetails order_status_details) {
        this.order_status_details = order_status_details;
    }
}
