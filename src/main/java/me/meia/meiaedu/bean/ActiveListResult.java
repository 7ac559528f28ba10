/*
 * A reply model for a page of activities. BaseListResult supplies the page of Data rows, and this
 * class adds a total count beside the list. Every field is read-only after parsing.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/activity/listby: one page of a speaker's or team's activities, and the total.
 */
public class ActiveListResult extends BaseListResult<ActiveListResult.Data> {

    /**
     * Compare the rows loaded so far with total to tell whether another page is left. For example,
     * 20 rows loaded against a total of 45 means more pages remain.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * Times and price stay as strings here, so callers parse them. This price is a string, while
     * ActivitiesInfo keeps its price as a double.
     */
    public static class Data {
        private String id;
        private String firstimg;
        private String starttime;
        private String endtime;
        private String name;
        private String tocity;
        /**
         * "0.0" for a free activity.
         */
        private String price;
        private int studentnum;

        public String getId() {
            return id;
        }

        public String getFirstimg() {
            return firstimg;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getName() {
            return name;
        }

        public String getTocity() {
            return tocity;
        }

        public String getPrice() {
            return price;
        }

        public int getStudentnum() {
            return studentnum;
        }
    }
}
