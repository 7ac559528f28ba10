package me.meia.meiaedu.bean;

import java.util.List;

/**
 * Reply of api/pointgoods/listgoods asked with a type and a page: a flat list of goods.
 */
public class ExchangeListResult {

    private int code;
    private String msg;
    private List<ExchangeGoodsInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExchangeGoodsInfo> getData() {
        return data;
    }
}
