package me.meia.meiaedu.bean;

import java.util.List;

/**
 * Reply of api/point/log: one page of the point log and the total count of entries.
 */
public class PointDetailResult {

    private int code;
    private String msg;
    private int total;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<Data> getData() {
        return data;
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
