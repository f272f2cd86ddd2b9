package com.dradeto.base.bean.card;

/**
 * 银行卡信息
 */
public class BankCardInfo {
    /**
     * 卡号
     */
    private String bank_card_number;
    /**
     * 身份证号
     */
    private String id_card_number;
    /**
     * 账户姓名
     */
    private String account_name;

    /**
     * This holds the card number, ID number and account name as strings. Getters return fields
     * unchanged, with no masking or formatting.
     */
    public String getBank_card_number() {
        return bank_card_number;
    }

    public void setBank_card_number(String bank_card_number) {
        this.bank_card_number = bank_card_number;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }
}
