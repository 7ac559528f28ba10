package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The order made for a course or an event sign-up; data.id is the order id.
 */
public class SubmitOrderResult extends BaseResult<SubmitOrderResult.Data> {

    public static class Data {
        private int id;

        public int getId() {
            return id;
        }
    }
}
