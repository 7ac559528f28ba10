package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/point/log: one page of the point log and the total count of entries.
 */
public class PointDetailResult extends BaseListResult<PointDetailResult.Data> {

    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * One log entry: why the points changed, when ("yyyy-MM-dd HH:mm:ss") and by how many
     * (negative when spent).
     */
    public static class Data {

        private String reason;
        private String addtime;
        private int num;

        public String getReason() {
            return reason;
        }

        public String getAddtime() {
            return addtime;
        }

        public int getNum() {
            return num;
        }
    }
}
