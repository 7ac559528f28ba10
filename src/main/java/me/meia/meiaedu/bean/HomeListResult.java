/*
 * Describes one section of the home feed: its type, its display name, the "more" label with its
 * jump target, and a list of Data items. Data holds the fields of every kind of item, so each item
 * fills only the fields of its own kind. Period carries a live course's start time. Of all these
 * values, Data's collect flag is the only one the code lets a caller change after the section is
 * filled.
 */
package me.meia.meiaedu.bean;

import java.util.List;

/**
 * One section of the home feed (courses, lives, speakers, teams or articles).
 */
public class HomeListResult {

    private String type;
    private String name;
    private String more;
    private String morejump;
    /**
     * The section's items; an item's fields are read according to the section's type.
     */
    private List<Data> data;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMore() {
        return more;
    }

    public String getMorejump() {
        return morejump;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One item of any kind, so for a given kind only some fields are filled.
     */
    public static class Data {
        private String id;
        private String title;
        private String firstimg;
        private String name;
        private String speakername;
        private String eduteamname;
        private String speakercompany;
        private String speakerposition;
        /**
         * Price and origin price are numbers here, while other replies carry prices as text.
         */
        private double price;
        private double originprice;
        private String iscollect;
        /**
         * The current and the next period of a live course; each is a Period holding only a start
         * time.
         */
        private Period nowPeriod;
        private Period nextPeriod;
        private String head;
        private String cnname;
        private String position;
        private String logo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstimg() {
            return firstimg;
        }

        public String getName() {
            return name;
        }

        public String getSpeakername() {
            return speakername;
        }

        public String getEduteamname() {
            return eduteamname;
        }

        public String getSpeakercompany() {
            return speakercompany;
        }

        public String getSpeakerposition() {
            return speakerposition;
        }

        public double getPrice() {
            return price;
        }

        public double getOriginprice() {
            return originprice;
        }

        public String getIscollect() {
            return iscollect;
        }

        /**
         * Lets the collect state of one item change in place without reloading the section.
         */
        public void setIscollect(String iscollect) {
            this.iscollect = iscollect;
        }

        public Period getNowPeriod() {
            return nowPeriod;
        }

        public Period getNextPeriod() {
            return nextPeriod;
        }

        public String getHead() {
            return head;
        }

        public String getCnname() {
            return cnname;
        }

        public String getPosition() {
            return position;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * A live course's period: the one on air now or the next one.
     */
    public static class Period {
        private String starttime;

        public String getStarttime() {
            return starttime;
        }
    }
}
