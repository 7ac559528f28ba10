/*
 * Represents one page of notices with a total count. Each Data row carries ids, a time and a read
 * flag, plus a Json object with the notice's content. Data and Json both have an objid field, but
 * Data's is an int and Json's is text, so compare them only after converting one of them.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * A page of the user's notices (questions, replies, likes or system notices).
 */
public class MessageListResult extends BaseListResult<MessageListResult.Data> {

    /**
     * Total number of notices, which can be larger than the number of rows on this page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * One notice row; only its see flag tells read from unread.
     */
    public static class Data {
        private int id;
        private int courseid;
        private int objid;
        private String addtime;
        /** 1 unread, 2 read */
        private int see;
        /**
         * The notice's content, in a nested object.
         */
        private Json json;

        public int getId() {
            return id;
        }

        public int getCourseid() {
            return courseid;
        }

        public int getObjid() {
            return objid;
        }

        public String getAddtime() {
            return addtime;
        }

        public int getSee() {
            return see;
        }

        public Json getJson() {
            return json;
        }

        /**
         * The notice's content: who did what, on which course or target.
         */
        public static class Json {
            private String username;
            private String userhead;
            /**
             * usertype, liketype, replytype and objtype are codes kept as text and are compared as
             * strings.
             */
            private String usertype;
            private String liketype;
            private String targetcontent;
            private String courseimg;
            private String coursename;
            private String content;
            private String replytype;
            private String objtype;
            /**
             * Text here, while Data.objid is an int.
             */
            private String objid;
            /**
             * A link carried by the notice.
             */
            private String url;

            public String getUsername() {
                return username;
            }

            public String getUserhead() {
                return userhead;
            }

            public String getUsertype() {
                return usertype;
            }

            public String getLiketype() {
                return liketype;
            }

            public String getTargetcontent() {
                return targetcontent;
            }

            public String getCourseimg() {
                return courseimg;
            }

            public String getCoursename() {
                return coursename;
            }

            public String getContent() {
                return content;
            }

            public String getReplytype() {
                return replytype;
            }

            public String getObjtype() {
                return objtype;
            }

            public String getObjid() {
                return objid;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
