/*
 * Holds the home banner slides as a list under data. Each slide carries an image, a title, a
 * course reference (coursetype and courseid) and a link.
 */
package me.meia.meiaedu.bean;

import java.util.List;

/**
 * The home banner slides.
 */
public class BannerData {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Every slide field is a string, including courseid, which is an int in the course models.
     */
    public static class Data {
        private String img;
        private String coursetype;
        private String courseid;
        private String link;
        private String title;

        public String getImg() {
            return img;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }
}
