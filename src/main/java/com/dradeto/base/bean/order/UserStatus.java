package com.dradeto.base.bean.order;

/**
 * Both statuses are raw strings, and this class defines no allowed values for them.
 */
public class UserStatus {

    /**
     * 用户基础认证状态
     */
    private String userBaseAuthStatus;

    /**
     * 淘宝认证状态
     */
    private String tbAuthStatus;

    public String getUserBaseAuthStatus() {
        return userBaseAuthStatus;
    }

    public void setUserBaseAuthStatus(String userBaseAuthStatus) {
        this.userBaseAuthStatus = userBaseAuthStatus;
    }

    public String getTbAuthStatus() {
        return tbAuthStatus;
    }

    public void setTbAuthStatus(String tbAuthStatus) {
        this.tbAuthStatus = tbAuthStatus;
    }
}
