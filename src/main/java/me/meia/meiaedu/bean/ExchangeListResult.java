package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/pointgoods/listgoods asked with a type and a page: a flat list of goods.
 */
public class ExchangeListResult extends BaseListResult<ExchangeGoodsInfo> {

}
