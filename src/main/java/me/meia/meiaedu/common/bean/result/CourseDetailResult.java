/*
 * Extends BaseResult typed to CourseDetailBean and adds related values: institution, intro,
 * subscriber, chapter, speaker and series beans, plus a long and several ints.
 * CachedCourseManager.setCachedCourse writes a whole instance to preferences as JSON through
 * JsonUtils. It also stores the getData() value separately as the cached course detail, so every
 * field here goes through that JSON round trip.
 */
package me.meia.meiaedu.common.bean.result;

import java.util.List;

import me.meia.meiaedu.common.bean.CourseChapterBean;
import me.meia.meiaedu.common.bean.CourseDetailBean;
import me.meia.meiaedu.common.bean.CourseInstitutionBean;
import me.meia.meiaedu.common.bean.CourseIntroBean;
import me.meia.meiaedu.common.bean.CourseSeriesBean;
import me.meia.meiaedu.common.bean.CourseSpeakerBean;
import me.meia.meiaedu.common.bean.CourseSubscriberBean;

public class CourseDetailResult extends BaseResult<CourseDetailBean> {

    private CourseInstitutionBean team;
    /**
     * This is a long, unlike the int fields, and it starts at 0 when never set.
     */
    private long curtime;
    private int uNum;
    private CourseIntroBean info;
    /**
     * The int fields (this one, uNum and isMemberCourse) read 0 when never set, so callers cannot
     * tell a missing value from an explicit 0.
     */
    private int hasPay;
    private CourseSubscriberBean memberuser;
    /**
     * The list fields hold the exact list reference the setter is given, with no copy, and stay
     * null rather than empty when never set.
     */
    private List<CourseChapterBean> clist;
    private List<CourseSpeakerBean> speakerList;
    private List<CourseSeriesBean> plist;
    private int isMemberCourse;

    public CourseInstitutionBean getTeam() {
        return team;
    }

    public void setTeam(CourseInstitutionBean team) {
        this.team = team;
    }

    public long getCurtime() {
        return curtime;
    }

    public void setCurtime(long curtime) {
        this.curtime = curtime;
    }

    public int getuNum() {
        return uNum;
    }

    public void setuNum(int uNum) {
        this.uNum = uNum;
    }

    public CourseIntroBean getInfo() {
        return info;
    }

    public void setInfo(CourseIntroBean info) {
        this.info = info;
    }

    public int getHasPay() {
        return hasPay;
    }

    public void setHasPay(int hasPay) {
        this.hasPay = hasPay;
    }

    public CourseSubscriberBean getMemberuser() {
        return memberuser;
    }

    public void setMemberuser(CourseSubscriberBean memberuser) {
        this.memberuser = memberuser;
    }

    public List<CourseChapterBean> getClist() {
        return clist;
    }

    public void setClist(List<CourseChapterBean> clist) {
        this.clist = clist;
    }

    public List<CourseSpeakerBean> getSpeakerList() {
        return speakerList;
    }

    public void setSpeakerList(List<CourseSpeakerBean> speakerList) {
        this.speakerList = speakerList;
    }

    public List<CourseSeriesBean> getPlist() {
        return plist;
    }

    public void setPlist(List<CourseSeriesBean> plist) {
        this.plist = plist;
    }

    public int getIsMemberCourse() {
        return isMemberCourse;
    }

    public void setIsMemberCourse(int isMemberCourse) {
        this.isMemberCourse = isMemberCourse;
    }
}
