package me.meia.meiaedu.bean;

/**
 * Reply of api/pointgoods/detail: the good, and hasExchange 1 when this user has exchanged it.
 */
public class ExchangeDetailResult {

    private int code;
    private String msg;
    private int hasExchange;
    private ExchangeGoodsInfo data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getHasExchange() {
        return hasExchange;
    }

    public ExchangeGoodsInfo getData() {
        return data;
    }
}
