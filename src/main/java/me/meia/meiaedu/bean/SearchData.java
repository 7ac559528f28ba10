/*
 * Holds the search reply, not a BaseResult: the number of hits in total and the courses of one
 * page in data. While fewer courses are loaded than total, more pages remain; for example, 25 hits
 * at 10 per page take three pages, the last holding 5.
 */
package me.meia.meiaedu.bean;

import java.util.List;

/**
 * The search reply: the number of hits and one page of courses.
 */
public class SearchData {

    private int total;
    /**
     * Only the current page; its size is not tied to total.
     */
    private List<Data> data;

    public int getTotal() {
        return total;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /**
         * An int id, while the home feed keeps item ids as text.
         */
        private int id;
        private String name;
        private String firstimg;
        private String speakername;
        private String eduteamname;
        private String speakerposition;
        private String speakercompany;
        /**
         * Price and origin price are numbers.
         */
        private double price;
        private double originprice;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFirstimg() {
            return firstimg;
        }

        public String getSpeakername() {
            return speakername;
        }

        public String getEduteamname() {
            return eduteamname;
        }

        public String getSpeakerposition() {
            return speakerposition;
        }

        public String getSpeakercompany() {
            return speakercompany;
        }

        public double getPrice() {
            return price;
        }

        public double getOriginprice() {
            return originprice;
        }
    }
}
