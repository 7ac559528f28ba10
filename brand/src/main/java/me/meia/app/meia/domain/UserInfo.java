/*
 * Holds the signed-in user's id, nickname, email, head picture and city as a Serializable bean, so
 * SerializeUtil can turn it into a string for shared preferences and back.
 */
package me.meia.app.meia.domain;

import java.io.Serializable;

/**
 * 网页登录后保存的用户（login 的 data 与 updateUser 按属性名写入）
 */
public class UserInfo implements Serializable {

    private int userid;
    private String nickname;
    private String email;
    /**
     * After an upload with code 0, MainActivity stores the returned value here with "!s" appended.
     */
    private String head;
    private int city;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }
}
