package me.meia.meiaedu.bean;

import java.util.List;

import me.meia.meiaedu.common.bean.CourseCategoryBean;

/**
 * The course categories as CourseTypeService returns them.
 */
public class CourseTypeResult {

    private int code;
    private String msg;
    private List<CourseCategoryBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<CourseCategoryBean> getData() {
        return data;
    }
}
