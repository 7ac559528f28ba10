package me.meia.meiaedu.bean;

import java.io.Serializable;

/**
 * A course as the course lists show it (course list, study history, collections, team courses).
 * In a study-history row id is the record's own id and courseid the course's.
 */
public class CourseInfo implements Serializable {

    private int id;
    private int courseid;
    private String name;
    private String firstimg;
    private String speakername;
    private String speakercompany;
    private String speakerposition;
    private String eduteamname;
    private double price;
    private double originprice;
    private int hits;
    private String iscollect;

    public int getId() {
        return id;
    }

    public int getCourseid() {
        return courseid;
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

    public String getSpeakercompany() {
        return speakercompany;
    }

    public String getSpeakerposition() {
        return speakerposition;
    }

    public String getEduteamname() {
        return eduteamname;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginprice() {
        return originprice;
    }

    public int getHits() {
        return hits;
    }

    public String getIscollect() {
        return iscollect;
    }
}
