package me.meia.meiaedu.bean;

import java.io.Serializable;

/**
 * The launch ad: shown between starttime and endtime ("yyyy-MM-dd HH:mm:ss"); isjump 1 hides
 * the skip text; link is opened on a tap.
 */
public class StartAdInfo implements Serializable {

    private int isjump;
    private String starttime;
    private String endtime;
    private String link;

    public int getIsjump() {
        return isjump;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getLink() {
        return link;
    }
}
