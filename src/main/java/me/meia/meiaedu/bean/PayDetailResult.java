/*
 * Bundles an order detail into three parts: courseinfo, orderinfo and orderuser. Both CourseInfo
 * and OrderInfo carry a price as text, so it must be parsed before any arithmetic; for example
 * Double.parseDouble("99.00") gives 99.0. The status fields are string codes too, so test them
 * with equals("2") and not ==.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * Reply of api/order/detail: the order, what was ordered (a course or an activity) and, for an
 * activity, the attendee.
 */
public class PayDetailResult extends BaseResult<PayDetailResult.Data> {

    public static class Data {
        /**
         * What was ordered, a course or an activity, with its times and address.
         */
        private CourseInfo courseinfo;
        /**
         * The order itself, holding its price and its status codes.
         */
        private OrderInfo orderinfo;
        /**
         * The attendee, relevant for an activity.
         */
        private OrderUser orderuser;

        public CourseInfo getCourseinfo() {
            return courseinfo;
        }

        public OrderInfo getOrderinfo() {
            return orderinfo;
        }

        public OrderUser getOrderuser() {
            return orderuser;
        }

        public static class CourseInfo {
            private String id;
            private String name;
            private String firstimg;
            /**
             * A number as text.
             */
            private String price;
            /**
             * Start time, end time and address are kept as plain text.
             */
            private String starttime;
            private String endtime;
            private String address;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getFirstimg() {
                return firstimg;
            }

            public String getPrice() {
                return price;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getAddress() {
                return address;
            }
        }

        public static class OrderInfo {
            private String id;
            /**
             * The order's own price, held apart from the ordered item's price in CourseInfo.
             */
            private String price;
            /**
             * "2" when paid.
             */
            private String paystatus;
            /**
             * Sign-up review: "1" pending, "2" accepted, "3" refused.
             */
            private String checkstatus;

            public String getId() {
                return id;
            }

            public String getPrice() {
                return price;
            }

            public String getPaystatus() {
                return paystatus;
            }

            public String getCheckstatus() {
                return checkstatus;
            }
        }

        public static class OrderUser {
            /**
             * An int id, while the other ids in this reply are text.
             */
            private int id;
            private String name;
            private String company;
            private String position;
            private String phone;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCompany() {
                return company;
            }

            public String getPosition() {
                return position;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
