/*
 * Carries the content of one selection page: a status code, a logo text, a main name and a sub
 * name, and three lists. The lists hold intro entries as ProductContentInfo, product entries as
 * ProductItem and recommendation banners as ProductRecommendBanners. ProductFirst wraps one
 * instance under its choice_product field and keeps its own status beside the one here.
 */
package com.dradeto.base.bean.product;

import java.util.List;

public class Product {
    /**
     * select_choice_content -- 商品信息
     * chioce_product -- 商品列表
     * "choiceLogo": "此处为选购专享的加粗字logo",
     * "mainName": "此处为主角名",
     * "specialPro":[...] -- 商品列表
     * "specialRec":[...] -- HOT推荐
     * "subName": "此处为主角的副名称",
     * "specialsIntros":[...] -- 商品信息列表
     * "status": "00",
     */

    private String status;
    private String choiceLogo;
    private String mainName;
    private String subName;
    /**
     * Each list field stays null until it is set, so check it before iterating. An empty reply
     * list and an absent one are therefore different cases.
     */
    private List<ProductContentInfo> specialsIntros;
    private List<ProductItem> specialPro;
    private List<ProductRecommendBanners> specialRec;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChoiceLogo() {
        return choiceLogo;
    }

    public void setChoiceLogo(String choiceLogo) {
        this.choiceLogo = choiceLogo;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public List<ProductContentInfo> getSpecialsIntros() {
        return specialsIntros;
    }

    public void setSpecialsIntros(List<ProductContentInfo> specialsIntros) {
        this.specialsIntros = specialsIntros;
    }

    public List<ProductItem> getSpecialPro() {
        return specialPro;
    }

    public void setSpecialPro(List<ProductItem> specialPro) {
        this.specialPro = specialPro;
    }

    public List<ProductRecommendBanners> getSpecialRec() {
        return specialRec;
    }

    public void setSpecialRec(List<ProductRecommendBanners> specialRec) {
        this.specialRec = specialRec;
    }
}
