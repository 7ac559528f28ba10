package me.meia.meiaedu.bean;

/**
 * The reply to a phone code request or a phone change: the phone number sits beside code and msg.
 */
public class TestPhoneCode {

    private int code;
    private String msg;
    private String mobile;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return "TestPhoneCode{code=" + code + ", msg=" + msg + ", mobile=" + mobile + "}";
    }
}
