package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;
import me.meia.meiaedu.common.bean.CourseCategoryBean;

/**
 * The course categories as CourseTypeService returns them.
 */
public class CourseTypeResult extends BaseListResult<CourseCategoryBean> {

}
