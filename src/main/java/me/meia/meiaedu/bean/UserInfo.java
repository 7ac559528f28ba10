/*
 * Holds one account as read from the back end's reply, including the site session cookie nested in
 * Cookies. Identity fields come with getters and the profile fields with setters. The class is
 * Serializable, so the whole object can be written out and read back.
 */
package me.meia.meiaedu.bean;

import java.io.Serializable;

/**
 * The signed-in user (or a third-party user to bind), as the back end sends it.
 */
public class UserInfo implements Serializable {

    /**
     * The field names are the reply's keys. A Gson read, as with BaseResult<UserInfo>, fills
     * fields by name, so renaming one leaves it null.
     */
    private String userid;
    private String type;
    private String head;
    private String authname;
    private String nickname;
    private String cnname;
    private String mobile;
    private String email;
    private String address;
    private String profession;
    private String company;
    private String dept;
    private String position;
    private String gradschool;
    private String gradspec;
    /**
     * Cookies must stay Serializable too; otherwise serializing a UserInfo whose cookies is set
     * throws NotSerializableException.
     */
    private Cookies cookies;

    /**
     * The web site's session cookie for this user.
     */
    public static class Cookies implements Serializable {
        private String UCENTER_COOKIE_KEY;

        public String getUCENTER_COOKIE_KEY() {
            return UCENTER_COOKIE_KEY;
        }
    }

    public String getUserid() {
        return userid;
    }

    public String getType() {
        return type;
    }

    public String getHead() {
        return head;
    }

    public String getAuthname() {
        return authname;
    }

    public String getNickname() {
        return nickname;
    }

    public Cookies getCookies() {
        return cookies;
    }

    /**
     * nickname is the one identity field with both a getter and a setter; userid, type, head and
     * authname change only by deserialization.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCnname(String cnname) {
        this.cnname = cnname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setGradschool(String gradschool) {
        this.gradschool = gradschool;
    }

    public void setGradspec(String gradspec) {
        this.gradspec = gradspec;
    }
}
