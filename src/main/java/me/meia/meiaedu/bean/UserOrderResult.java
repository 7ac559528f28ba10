package me.meia.meiaedu.bean;

/**
 * Reply of the user's sign-up state for one activity: hasPay 1 when a paid order is paid;
 * hasCheck 1 waiting for review, 2 accepted, 3 refused, anything else not signed up.
 */
public class UserOrderResult {

    private int code;
    private int hasPay;
    private int hasCheck;

    public int getCode() {
        return code;
    }

    public int getHasPay() {
        return hasPay;
    }

    public int getHasCheck() {
        return hasCheck;
    }
}
