/*
 * Represents a page of orders with a total count. Each Data row holds an order's id, name, image,
 * type, price, pay and check status, and the time it was added.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * A page of the user's orders (courses or events).
 */
public class OrderListResult extends BaseListResult<OrderListResult.Data> {

    /**
     * Total number of orders, which can be larger than the number of rows on this page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public static class Data {
        private String id;
        private String name;
        private String firstimg;
        private String type;
        /**
         * A number here, while the order detail reply keeps prices as text.
         */
        private double price;
        /**
         * Pay status and check status are codes kept as text.
         */
        private String paystatus;
        private String checkstatus;
        private String addtime;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFirstimg() {
            return firstimg;
        }

        public String getType() {
            return type;
        }

        public double getPrice() {
            return price;
        }

        public String getPaystatus() {
            return paystatus;
        }

        public String getCheckstatus() {
            return checkstatus;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
