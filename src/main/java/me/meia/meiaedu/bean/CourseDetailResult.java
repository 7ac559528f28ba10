/*
 * Models a course or event detail reply. BaseResult holds Data, and the other parts sit on the
 * reply root beside it. Every nested type implements Serializable, so a new nested type must do
 * the same for the object to serialize. Only currPeriodIndex has a setter. Every other field is
 * read-only after parsing, so the object is a fixed snapshot apart from that index.
 */
package me.meia.meiaedu.bean;

import java.io.Serializable;
import java.util.List;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A course's (or an event's) detail: {code, msg, data} with the team, intro, member state,
 * chapters, periods, speakers and users beside it. Passed to fragments as Serializable and
 * cached as JSON (MeiaCacheManager); currPeriodIndex is the app's own, kept in that cache.
 */
public class CourseDetailResult extends BaseResult<CourseDetailResult.Data> {

    private Team team;
    private Info info;
    private MemberUser memberuser;
    /**
     * Chapters and periods are kept as two flat lists. Period carries a chapterid, but nothing
     * here groups periods under their chapter.
     */
    private List<Chapter> clist;
    private List<Period> plist;
    private List<Speaker> speakerList;
    private List<User> uList;
    private int uNum;
    /**
     * hasPay and isMemberCourse are int flags, not booleans, and they default to 0 when absent.
     */
    private int hasPay;
    private int isMemberCourse;
    private long curtime;
    private Period nowPeriod;
    private Period nextPeriod;
    /**
     * This defaults to 0 when nothing sets it, and 0 is also a valid index. An index that was
     * never chosen therefore looks the same as the first period.
     */
    private int currPeriodIndex;

    public Team getTeam() {
        return team;
    }

    public Info getInfo() {
        return info;
    }

    public MemberUser getMemberuser() {
        return memberuser;
    }

    public List<Chapter> getClist() {
        return clist;
    }

    public List<Period> getPlist() {
        return plist;
    }

    public List<Speaker> getSpeakerList() {
        return speakerList;
    }

    public List<User> getuList() {
        return uList;
    }

    public int getuNum() {
        return uNum;
    }

    public int getHasPay() {
        return hasPay;
    }

    public int getIsMemberCourse() {
        return isMemberCourse;
    }

    public long getCurtime() {
        return curtime;
    }

    public Period getNowPeriod() {
        return nowPeriod;
    }

    public Period getNextPeriod() {
        return nextPeriod;
    }

    public int getCurrPeriodIndex() {
        return currPeriodIndex;
    }

    /**
     * No bounds check is done here. The caller must keep the index within the size of plist.
     */
    public void setCurrPeriodIndex(int currPeriodIndex) {
        this.currPeriodIndex = currPeriodIndex;
    }

    /**
     * The course itself; type is "直播课程" or "录播课程", times are "yyyy-MM-dd HH:mm:ss".
     * city, maxnum, studentnum, applystart and applyend are filled for events.
     */
    public static class Data implements Serializable {
        private int id;
        private String name;
        private String type;
        private String firstimg;
        private String description;
        private String starttime;
        private String endtime;
        private String duration;
        /**
         * Prices are doubles here but a string in ActiveListResult, so each model's prices are
         * formatted in their own way.
         */
        private double price;
        private double originprice;
        private int hasquestion;
        /**
         * city is an int id, while CityData ids and ActivitiesInfo.city are strings. A lookup must
         * convert one side.
         */
        private int city;
        private int maxnum;
        private int studentnum;
        private String applystart;
        private String applyend;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFirstimg() {
            return firstimg;
        }

        public String getDescription() {
            return description;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getDuration() {
            return duration;
        }

        public double getPrice() {
            return price;
        }

        public double getOriginprice() {
            return originprice;
        }

        public int getHasquestion() {
            return hasquestion;
        }

        public int getCity() {
            return city;
        }

        public int getMaxnum() {
            return maxnum;
        }

        public int getStudentnum() {
            return studentnum;
        }

        public String getApplystart() {
            return applystart;
        }

        public String getApplyend() {
            return applyend;
        }
    }

    /**
     * The team (institution) that gives the course; isopen "2" means its member subscription is open.
     */
    public static class Team implements Serializable {
        private int id;
        private String logo;
        private String name;
        private String intro;
        /**
         * isopen is a string, so test it against the string "2", not the number.
         */
        private String isopen;

        public int getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public String getIsopen() {
            return isopen;
        }
    }

    /**
     * The intro HTML, the intro video id, and (for events) the address as JSON.
     */
    public static class Info implements Serializable {
        private String intro;
        private String introvideo;
        /**
         * This holds JSON text, not a nested object. It must be parsed on its own, for example
         * into ActivitiesAddress.
         */
        private String jsondata;

        public String getIntro() {
            return intro;
        }

        public String getIntrovideo() {
            return introvideo;
        }

        public String getJsondata() {
            return jsondata;
        }
    }

    /**
     * The user's membership of the course's team; endtime is "yyyy-MM-dd HH:mm:ss".
     */
    public static class MemberUser implements Serializable {
        /**
         * The end time is a string. Parse it before comparing it with the current time.
         */
        private String endtime;

        public String getEndtime() {
            return endtime;
        }
    }

    /**
     * A chapter carries both a title and a name.
     */
    public static class Chapter implements Serializable {
        private int id;
        private String title;
        private String name;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One period (lesson) of a chapter; permit 2 and isfree 1 play without paying.
     */
    public static class Period implements Serializable {
        /**
         * chapterid refers to a Chapter id in clist. starttime is a string like the other times.
         */
        private int id;
        private int chapterid;
        private String title;
        private String name;
        private int permit;
        private int isfree;
        private String starttime;

        public int getId() {
            return id;
        }

        public int getChapterid() {
            return chapterid;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public int getPermit() {
            return permit;
        }

        public int getIsfree() {
            return isfree;
        }

        public String getStarttime() {
            return starttime;
        }
    }

    /**
     * This holds only the display fields for a speaker; id identifies the speaker.
     */
    public static class Speaker implements Serializable {
        private int id;
        private String head;
        private String cnname;
        private String company;
        private String position;

        public int getId() {
            return id;
        }

        public String getHead() {
            return head;
        }

        public String getCnname() {
            return cnname;
        }

        public String getCompany() {
            return company;
        }

        public String getPosition() {
            return position;
        }
    }

    /**
     * A user who watches (or signed up for) the course.
     */
    public static class User implements Serializable {
        /**
         * Only the avatar is carried; uNum gives the count separately from this list.
         */
        private String head;

        public String getHead() {
            return head;
        }
    }
}
