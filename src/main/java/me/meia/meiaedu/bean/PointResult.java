package me.meia.meiaedu.bean;

/**
 * Reply of api/point/mypoint: the user's point balance.
 */
public class PointResult {

    private int code;
    private String msg;
    private int point;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getPoint() {
        return point;
    }
}
