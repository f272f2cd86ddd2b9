/*
 * Groups four verification status codes for a user, covering contacts, bank card, user type and
 * identity card. Each is a string code such as "00" in the sample, and all four start null.
 */
package com.dradeto.base.bean.user;

public class UserBaseStatus {

    /**
     * {
     * "contactStatus": "00",
     * "bankCardStatus":"00",
     * "userTypeStatus":"00",
     * "idCardStatus":"00"
     * }
     */

    private String contactStatus; //联系人状态
    private String bankCardStatus;  //银行卡状态
    private String userTypeStatus;  //用户类型
    private String idCardStatus;   //身份证状态


    /**
     * Each getter returns whatever was set, or null when the value was never set. Compare codes
     * with equals, for example "00".equals(getBankCardStatus()), which also copes with null.
     */
    public String getBankCardStatus() {
        return bankCardStatus;
    }

    public void setBankCardStatus(String bankCardStatus) {
        this.bankCardStatus = bankCardStatus;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public String getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(String idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    public String getUserTypeStatus() {
        return userTypeStatus;
    }

    public void setUserTypeStatus(String userTypeStatus) {
        this.userTypeStatus = userTypeStatus;
    }

}
