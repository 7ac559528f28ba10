package me.meia.meiaedu.bean;

/**
 * Reply of redeeming a coupon code (api/discount/exchange): code 0 is success, msg the reason
 * otherwise.
 */
public class AddCouponsResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
