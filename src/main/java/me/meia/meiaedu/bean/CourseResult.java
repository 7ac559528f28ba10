package me.meia.meiaedu.bean;

import java.util.List;

/**
 * A page of courses (study history, collections, a team's courses).
 */
public class CourseResult {

    private int code;
    private String msg;
    private int total;
    private List<CourseInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<CourseInfo> getData() {
        return data;
    }
}
