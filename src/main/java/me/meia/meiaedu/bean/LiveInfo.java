/*
 * Holds one live period with the course it belongs to in Course. Only courseid and starttime have
 * setters, so a list builder can turn an entry into a title entry without any other field.
 */
package me.meia.meiaedu.bean;

/**
 * One live period of a course. The live list also holds title entries: courseid -1 and the day
 * ("yyyy-MM-dd") or month ("yyyy-MM") as starttime.
 */
public class LiveInfo {

    /**
     * The period id.
     */
    private int id;
    private int courseid;
    private String name;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String starttime;
    private String endtime;
    /**
     * "1" when the replay can be watched.
     */
    private String video;
    private Course course;

    public int getId() {
        return id;
    }

    public int getCourseid() {
        return courseid;
    }

    /**
     * To make a title entry, set courseid to -1 together with setStarttime.
     */
    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public String getName() {
        return name;
    }

    public String getStarttime() {
        return starttime;
    }

    /**
     * A title's starttime is a prefix of a period's "yyyy-MM-dd HH:mm:ss": the first 10 characters
     * give the day, for example "2020-03-05", and the first 7 give the month, "2020-03".
     */
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getVideo() {
        return video;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * The course the period belongs to.
     */
    public static class Course {
        private String firstimg;
        private String speakername;
        private String speakercompany;
        private String speakerposition;
        private String speakerheader;
        private String eduteamname;
        private String eduteamlogo;
        /**
         * Hit count and price are numbers, unlike the text fields around them.
         */
        private int hits;
        private double price;

        public String getFirstimg() {
            return firstimg;
        }

        public String getSpeakername() {
            return speakername;
        }

        public String getSpeakercompany() {
            return speakercompany;
        }

        public String getSpeakerposition() {
            return speakerposition;
        }

        public String getSpeakerheader() {
            return speakerheader;
        }

        public String getEduteamname() {
            return eduteamname;
        }

        public String getEduteamlogo() {
            return eduteamlogo;
        }

        public int getHits() {
            return hits;
        }

        public double getPrice() {
            return price;
        }
    }
}
