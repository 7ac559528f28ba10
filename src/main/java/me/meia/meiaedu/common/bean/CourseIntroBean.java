/*
 * Carries three string properties on top of BaseBean, each behind a plain getter and setter pair.
 * CourseDetailResult holds one as its info value, and every property stays null until it is set.
 */
package me.meia.meiaedu.common.bean;

public class CourseIntroBean extends BaseBean {

    private String intro;
    private String introvideo;
    private String jsondata;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntrovideo() {
        return introvideo;
    }

    public void setIntrovideo(String introvideo) {
        this.introvideo = introvideo;
    }

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }
}
