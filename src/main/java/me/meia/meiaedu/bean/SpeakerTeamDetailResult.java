package me.meia.meiaedu.bean;

import java.io.Serializable;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A speaker's or a team's profile with its counts of courses, activities and speakers. Passed to
 * the intro fragment in its arguments, hence Serializable.
 */
public class SpeakerTeamDetailResult extends BaseResult<SpeakerTeamDetailResult.Data> {

    private int coursenum;
    private int activitynum;
    private int speakernum;

    public int getCoursenum() {
        return coursenum;
    }

    public int getActivitynum() {
        return activitynum;
    }

    public int getSpeakernum() {
        return speakernum;
    }

    public static class Data implements Serializable {
        private String id;
        private String name;
        private String logo;
        private String intro;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getIntro() {
            return intro;
        }
    }
}
