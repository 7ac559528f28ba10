package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/discount/myticket: one page of the user's coupons and their total count.
 */
public class CouponsResult extends BaseListResult<CouponsInfo> {

    private int total;

    public int getTotal() {
        return total;
    }

}
