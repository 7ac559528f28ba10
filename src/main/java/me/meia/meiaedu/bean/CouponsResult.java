package me.meia.meiaedu.bean;

import java.util.List;

/**
 * Reply of api/discount/myticket: one page of the user's coupons and their total count.
 */
public class CouponsResult {

    private int code;
    private String msg;
    private int total;
    private List<CouponsInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<CouponsInfo> getData() {
        return data;
    }
}
