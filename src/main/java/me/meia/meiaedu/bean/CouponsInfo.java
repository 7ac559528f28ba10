package me.meia.meiaedu.bean;

/**
 * A coupon of the user: discount off an order of at least minprice, valid until endtime
 * ("yyyy-MM-dd HH:mm:ss"); isused 1 once it has paid an order.
 */
public class CouponsInfo {

    private int id;
    private String name;
    private String code;
    private String discount;
    private String minprice;
    private String endtime;
    private int isused;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMinprice() {
        return minprice;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getIsused() {
        return isused;
    }
}
