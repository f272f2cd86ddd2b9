/*
 * Gathers a user's account state: the nested UserBaseStatus codes, a further status string,
 * available and total credit as text, and four yes-or-no flags. baseStatus is null until it is
 * set, so check it before reading its codes.
 */
package com.dradeto.base.bean.user;

public class UserCenterInfo {

    /**
     * {"status":"00","base_status":{"bankCardStatus":"00","contactStatus":"02","idCardStatus":"00","userTypeStatus":"00"}}
     */
    private UserBaseStatus baseStatus;
    private String taoBaoStatus;
    /**
     * Both credit values are text. Compared as strings, "1000" sorts before "500", so parse them
     * before any numeric comparison.
     */
    private String avalCredit;
    private String totalCredit;
    /**
     * Boolean fields start false, so an unset flag reads as not a target user, no contacts and on
     * neither list. Their accessors drop the "is" prefix in the setter name, as in setTargetUser.
     */
    private boolean isTargetUser;
    private boolean contacts;   //是否通讯录用户，后台判断
    private boolean isInBlackList;
    private boolean isInGreyList;

    public boolean isTargetUser() {
        return isTargetUser;
    }

    public void setTargetUser(boolean targetUser) {
        isTargetUser = targetUser;
    }

    public boolean isInBlackList() {
        return isInBlackList;
    }

    public void setInBlackList(boolean inBlackList) {
        isInBlackList = inBlackList;
    }

    public boolean isInGreyList() {
        return isInGreyList;
    }

    public void setInGreyList(boolean inGreyList) {
        isInGreyList = inGreyList;
    }

    public UserBaseStatus getBaseStatus() {
        return baseStatus;
    }

    public void setBaseStatus(UserBaseStatus baseStatus) {
        this.baseStatus = baseStatus;
    }

    public String getTaoBaoStatus() {
        return taoBaoStatus;
    }

    public void setTaoBaoStatus(String taoBaoStatus) {
        this.taoBaoStatus = taoBaoStatus;
    }

    public String getAvalCredit() {
        return avalCredit;
    }

    public void setAvalCredit(String avalCredit) {
        this.avalCredit = avalCredit;
    }

    public String getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        this.totalCredit = totalCredit;
    }

    public boolean isContacts() {
        return contacts;
    }

    public void setContacts(boolean contacts) {
        this.contacts = contacts;
    }
}
