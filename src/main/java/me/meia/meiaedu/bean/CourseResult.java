package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * A page of courses (study history, collections, a team's courses).
 */
public class CourseResult extends BaseListResult<CourseInfo> {

    private int total;

    public int getTotal() {
        return total;
    }

}
