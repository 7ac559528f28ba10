package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * One page of courses (course list, a speaker's or a team's courses), and the total.
 */
public class CourseListResult extends BaseListResult<CourseInfo> {

    private int total;

    public int getTotal() {
        return total;
    }
}
