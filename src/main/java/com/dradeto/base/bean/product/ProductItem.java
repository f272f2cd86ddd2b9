/*
 * Describes one entry in a selection page's product list: order position, monthly price, id,
 * title, recommendation text, mood tag, banner image and term count. Every field is a String with
 * a plain getter and setter, although the sample shows several of them as JSON numbers. For
 * example, orderNo is 0 there, so sorting by it needs Integer.parseInt, because comparing the
 * strings would put "10" before "9".
 */
package com.dradeto.base.bean.product;

/**
 * 一个商品信息
 * **/

public class ProductItem {
/*"orderNo": 0,
        "preMonthMoney": 100.0,
        "productId": 135533,
        "productTitle": "羊毛衫女宽松毛衣女式韩版套头针织衫蝙蝠外套女外搭上衣秋冬新款潮",
        "recommedContent": "毛衣里面是什么你最有发言权",
        "recommedTitle": "毛衣内搭",
        "specialAtmosphere": "小清新",
        "specialProBanner": "商品图片地址",
        "termCount": 6*/

    private String orderNo;
    /**
     * The sample value 100.0 arrives as text. Arithmetic on it, such as multiplying by termCount 6
     * to get 600.0, needs Double.parseDouble first, which throws on null or non-numeric text.
     */
    private String preMonthMoney;
    /**
     * Kept as text, so ids such as 135533 must be compared with equals, not ==.
     */
    private String productId;
    private String productTitle;
    private String recommedContent;
    private String recommedTitle;
    private String specialAtmosphere;
    private String specialProBanner;
    private String termCount;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPreMonthMoney() {
        return preMonthMoney;
    }

    public void setPreMonthMoney(String preMonthMoney) {
        this.preMonthMoney = preMonthMoney;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getRecommedContent() {
        return recommedContent;
    }

    public void setRecommedContent(String recommedContent) {
        this.recommedContent = recommedContent;
    }

    public String getRecommedTitle() {
        return recommedTitle;
    }

    public void setRecommedTitle(String recommedTitle) {
        this.recommedTitle = recommedTitle;
    }

    public String getSpecialAtmosphere() {
        return specialAtmosphere;
    }

    public void setSpecialAtmosphere(String specialAtmosphere) {
        this.specialAtmosphere = specialAtmosphere;
    }

    public String getSpecialProBanner() {
        return specialProBanner;
    }

    public void setSpecialProBanner(String specialProBanner) {
        this.specialProBanner = specialProBanner;
    }

    public String getTermCount() {
        return termCount;
    }

    public void setTermCount(String termCount) {
        this.termCount = termCount;
    }
}
