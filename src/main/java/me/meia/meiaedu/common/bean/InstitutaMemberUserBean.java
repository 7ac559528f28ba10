/*
 * Holds three string properties on top of BaseBean behind plain getters and setters with no
 * checks. InstituteSubscribeResult keeps one as its usermember value, and every field stays null
 * until its setter runs.
 */
package me.meia.meiaedu.common.bean;

public class InstitutaMemberUserBean extends BaseBean {

    private String endtime;
    private String eduteamid;
    private String userid;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEduteamid() {
        return eduteamid;
    }

    public void setEduteamid(String eduteamid) {
        this.eduteamid = eduteamid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
