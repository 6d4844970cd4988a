/*
 * Holds the four text fields of a password-reset request, each read and written only through a
 * plain getter and setter. Nothing here checks, trims or defaults a value, so any field stays null
 * until it is set.
 */
package com.melrirex.superApp.user.bean.request;

public class FindPwdRequest {

    /**
     * Kept as a free string, so no set of allowed values is enforced here.
     */
    private String type;
    private String account;
    private String captcha;
    private String newPassword;

    public String getAccount() {
        return account;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setType(String type) {
        this.type = type;
    }
}
