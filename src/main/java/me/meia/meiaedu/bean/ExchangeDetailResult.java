package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * Reply of api/pointgoods/detail: the good, and hasExchange 1 when this user has exchanged it.
 */
public class ExchangeDetailResult extends BaseResult<ExchangeGoodsInfo> {

    private int hasExchange;

    public int getHasExchange() {
        return hasExchange;
    }

}
