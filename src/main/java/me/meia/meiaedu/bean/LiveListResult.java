package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/course/listperiod: one page of live periods, and the total.
 */
public class LiveListResult extends BaseListResult<LiveInfo> {

    private int total;

    public int getTotal() {
        return total;
    }
}
