package me.meia.meiaedu.bean;

/**
 * A login or bind reply whose data is the user.
 */
public class LoginData {

    private int code;
    private String msg;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
