package com.dradeto.base.bean.product;

/**
 * One entry of specialRec (HOT推荐): a banner that opens another product group.
 */
public class ProductRecommendBanners {

    /**
     * "recommendId": "推荐的商品组id",
     * "recommendBanner": "推荐图片地址的part部分"
     */
    private String recommendId;
    private String recommendBanner;

    public String getRecommendId() {
        return recommendId;
    }

    public String getRecommendBanner() {
        return recommendBanner;
    }
}
