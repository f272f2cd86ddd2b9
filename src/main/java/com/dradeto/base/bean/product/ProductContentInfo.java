/*
 * Holds one intro entry of a selection page: a text and an image address, both strings. Product
 * keeps a list of these in specialsIntros.
 */
package com.dradeto.base.bean.product;

public class ProductContentInfo {
    /**
     * 一个具体的商品信息
     * "choiceContent": "金元宝年中大秒杀无敌抢背包金元宝年中大秒杀无敌抢背包!",
     * "choiceContentUrl": "抢背包图片地址的url--只保存part部分，前部分可以用通用的。或者用一个string files保存前部分"
     */

    private String choiceContent;
    /**
     * Stored exactly as it was set; nothing in this class joins a prefix onto it.
     */
    private String choiceContentUrl;

    public String getChoiceContent() {
        return choiceContent;
    }

    public void setChoiceContent(String choiceContent) {
        this.choiceContent = choiceContent;
    }

    public String getChoiceContentUrl() {
        return choiceContentUrl;
    }

    public void setChoiceContentUrl(String choiceContentUrl) {
        this.choiceContentUrl = choiceContentUrl;
    }

}
