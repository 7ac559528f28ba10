/*
 * Wraps the exchange goods in a BaseResult whose data splits them into three lists, code, doc and
 * real, all holding ExchangeGoodsInfo entries.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;
import java.util.List;

/**
 * Reply of api/pointgoods/listgoods asked without a type: the goods grouped by type.
 */
public class IntegrationExchangeResult extends BaseResult<IntegrationExchangeResult.DataBean> {

    /**
     * Each list is read on its own; a type may have no goods.
     */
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
