/*
 * Carries the login reply: status and message, account identifiers and session id, real-name and
 * phone-binding flags as strings, an int age level, forced-verification rules in IsForce and one
 * news item. The real-name, phone, mobile and age fields have setters, so the object can be
 * updated in place instead of logging in again.
 */
package com.belnemex.gamesdk.net.model;

public class LoginReturn {

    private int ret;
    private String msg;
    private String uid;
    private String uname;
    private String p;
    private String sessionid;
    private String platuserid;
    /** "1" 已实名 */
    private String fcm;
    /** "1" 已绑定手机 */
    private String bindPhone;
    private String mobile;
    private int ageLevel;
    /**
     * Null when the reply has no is_force object, since Gson leaves absent fields at their
     * defaults.
     */
    private IsForce is_force;
    private String news_id;
    private String news_title;
    private String news_content;

    /**
     * Groups the forced real-name rules: int flags login and pay, plus the deadline below.
     */
    public static class IsForce {
        private int login;
        /** 须在此时间(秒)之前实名 */
        private long login_expire;
        private int pay;

        public int getLogin() {
            return login;
        }

        public long getLogin_expire() {
            return login_expire;
        }

        public int getPay() {
            return pay;
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getP() {
        return p;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getPlatuserid() {
        return platuserid;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public IsForce getIs_force() {
        return is_force;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_content() {
        return news_content;
    }
}
