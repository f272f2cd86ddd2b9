/*
 * Login credential with a token string and the login username; only the username has a getter.
 */
package com.dradeto.base.bean;

/**
 * 登录凭证：服务器get_token返回的payload，另加登录手机号username
 */
public class Token {
    private String token;
    private String username;

    public String getUsername() {
        return username;
    }
}
