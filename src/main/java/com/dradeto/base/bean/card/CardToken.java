package com.dradeto.base.bean.card;

import com.dradeto.base.bean.Token;

/**
 * 卡token
 */
public class CardToken {

    /**
     * 卡号
     */
    private String card_no;
    /**
     * token
     */
    private Token token;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    /**
     * This holds the full Token object, not a token string, alongside the card number.
     */
    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
