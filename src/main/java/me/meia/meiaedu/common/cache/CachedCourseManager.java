/*
 * Keeps the current course state (a package id, an amount, a series, a course result and its
 * detail) in static fields backed by preferences. Each getter loads from storage only while its
 * field is empty, and each setter updates both memory and storage. Objects are stored as JSON, and
 * null is stored as an empty string. The detail is never set directly: setCachedCourse derives it
 * from the result's getData(), and clearAll resets everything.
 */
package me.meia.meiaedu.common.cache;

import android.content.Context;

import me.meia.meiaedu.common.bean.CourseDetailBean;
import me.meia.meiaedu.common.bean.CourseSeriesBean;
import me.meia.meiaedu.common.bean.result.CourseDetailResult;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.SharedPreferencedUtils;
import me.meia.meiaedu.common.utils.StringUtils;

public class CachedCourseManager {

    private static final String KEY_COUR_PACKAGE = "course_package";
    private static final String KEY_COUR_MONEY = "course_money";
    private static final String KEY_COUR_SERIES = "course_series";
    private static final String KEY_COUR_RESULT = "course_result";
    private static final String KEY_COUR_DETAIL = "course_detail";

    private static int sCourPackageId;
    private static double sCurrMoney = -1;
    private static CourseSeriesBean sCourseSeries;
    private static CourseDetailResult sCourseResult;
    private static CourseDetailBean sCourseDetail;

    public static int getCachedPackage(Context context) {
        // Storage is read on every call while the id is 0 or less, so after clearAll stores 0,
        // each call goes back to preferences.
        if (sCourPackageId <= 0) {
            sCourPackageId = (int) SharedPreferencedUtils.getData(context, KEY_COUR_PACKAGE, 0);
        }
        return sCourPackageId;
    }

    public static void setCachedPackage(Context context,int packageId) {
        sCourPackageId = packageId;
        SharedPreferencedUtils.saveData(context, KEY_COUR_PACKAGE, packageId);
    }

    public static double getCachedCourMoney(Context context) {
        // Storage is read only while the field is negative. Its initial value is -1, and -1.0f is
        // the stored default.
        if (sCurrMoney<0) {
            // The amount is stored as a float and widened back to a double, so precision is lost
            // on reload. For example, 0.1 is saved as 0.1f and after a restart reads back as
            // 0.10000000149011612, while until then the field in memory keeps 0.1.
            sCurrMoney = (float) SharedPreferencedUtils.getData(context, KEY_COUR_MONEY, -1.0f);
        }
        return sCurrMoney;
    }

    public static void setCachedCourMoney(Context context,double currMoney) {
        sCurrMoney = currMoney;
        SharedPreferencedUtils.saveData(context, KEY_COUR_MONEY, (float) currMoney);
    }

    public static CourseDetailResult getCachedCourse(Context context) {
        if (sCourseResult==null) {
            String courseResultJson = (String) SharedPreferencedUtils.getData(context, KEY_COUR_RESULT, "");
            if (!StringUtils.isEmpty(courseResultJson)) {
                sCourseResult = JsonUtils.toObject(courseResultJson, CourseDetailResult.class);
            }
        }
        return sCourseResult;
    }

    public static void setCachedCourse(Context context,CourseDetailResult courseDetailResult) {
        sCourseResult = courseDetailResult;
        SharedPreferencedUtils.saveData(context,
                KEY_COUR_RESULT, courseDetailResult != null ? JsonUtils.toJson(courseDetailResult) : "");
        // A null result leaves the stored detail untouched; only clearAll removes it, through its
        // own call to setCachedCourDetail.
        if (courseDetailResult!=null) {
            setCachedCourDetail(context,courseDetailResult.getData());
        }
    }

    public static CourseSeriesBean getCachedCourSeries(Context context) {
        if (sCourseSeries==null) {
            String courseSeriesJson = (String) SharedPreferencedUtils.getData(context, KEY_COUR_SERIES, "");
            if (!StringUtils.isEmpty(courseSeriesJson)) {
                sCourseSeries = JsonUtils.toObject(courseSeriesJson, CourseSeriesBean.class);
            }
        }
        return sCourseSeries;
    }

    public static void setCachedCourSeries(Context context,CourseSeriesBean courseSeriesBean) {
        sCourseSeries = courseSeriesBean;
        SharedPreferencedUtils.saveData(context,KEY_COUR_SERIES,
                courseSeriesBean != null ? JsonUtils.toJson(courseSeriesBean) : "");
    }

    public static CourseDetailBean getCachedCourDetail(Context context) {
        if (sCourseDetail==null) {
            String courseDetailJson = (String) SharedPreferencedUtils.getData(context, KEY_COUR_DETAIL, "");
            if (!StringUtils.isEmpty(courseDetailJson)) {
                sCourseDetail = JsonUtils.toObject(courseDetailJson, CourseDetailBean.class);
            }
        }
        return sCourseDetail;
    }

    /**
     * Private, so the detail changes only together with a course result or in clearAll.
     */
    private static void setCachedCourDetail(Context context, CourseDetailBean detailBean) {
        sCourseDetail = detailBean;
        SharedPreferencedUtils.saveData(context, KEY_COUR_DETAIL,
                detailBean != null ? JsonUtils.toJson(detailBean) : "");
    }

    public static void clearAll(Context context) {
        // The amount is reset to 0, not -1, so getCachedCourMoney returns 0 from memory without
        // reading storage; after a restart it reads the stored 0.0f.
        setCachedCourMoney(context, 0);
        setCachedCourSeries(context, null);
        // Clearing the result does not clear the detail, which is why the detail is reset
        // separately below.
        setCachedCourse(context, null);
        setCachedPackage(context, 0);
        setCachedCourDetail(context, null);
    }
}
