package me.meia.meiaedu.bean;

import java.util.List;

/**
 * Reply of api/pointgoods/listgoods asked without a type: the goods grouped by type.
 */
public class IntegrationExchangeResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ExchangeGoodsInfo> code;
        private List<ExchangeGoodsInfo> doc;
        private List<ExchangeGoodsInfo> real;

        public List<ExchangeGoodsInfo> getCode() {
            return code;
        }

        public List<ExchangeGoodsInfo> getDoc() {
            return doc;
        }

        public List<ExchangeGoodsInfo> getReal() {
            return real;
        }
    }
}
