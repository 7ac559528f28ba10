/*
 * Models a page of a course's questions. BaseResult carries the list of Data, total, maxtime and
 * isspeaker sit beside it, and each question holds its own answers. Data and Answer are
 * Serializable so that a question and its answers can be serialized as one object. Any type added
 * inside them must be Serializable too, or serialization fails. The setters on Answer let a screen
 * update likes and reply counts in place after an action.
 */
package me.meia.meiaedu.bean;

import java.io.Serializable;
import java.util.List;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A page of a course's questions (api/question/list): the questions, the total, the paging
 * cursor maxtime, and isspeaker 1 when the user may answer.
 */
public class CommentListResult extends BaseResult<List<CommentListResult.Data>> {

    private int total;
    /**
     * Stored as a long so a large value is not cut short. Pass it back as received instead of
     * working it out.
     */
    private long maxtime;
    private int isspeaker;

    public int getTotal() {
        return total;
    }

    public long getMaxtime() {
        return maxtime;
    }

    public int getIsspeaker() {
        return isspeaker;
    }

    /**
     * One question with its answers; passed to ReplyDetailFragment as Serializable.
     */
    public static class Data implements Serializable {
        /**
         * The question id is an int, while userid is a string.
         */
        private int id;
        private String userid;
        private String username;
        private String userhead;
        private String content;
        private String addtime;
        private int likenum;
        /**
         * The list holds Answer objects, which are Serializable. That lets the whole question
         * serialize, provided the list implementation is Serializable too.
         */
        private List<Answer> answerList;

        public int getId() {
            return id;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUserhead() {
            return userhead;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }

        public int getLikenum() {
            return likenum;
        }

        public List<Answer> getAnswerList() {
            return answerList;
        }

        /**
         * An answer; type 2 is the speaker's, type 3 the assistant's.
         */
        public static class Answer implements Serializable {
            private int id;
            private int courseid;
            private String username;
            private String userhead;
            private String content;
            private String addtime;
            private int type;
            private int likenum;
            /**
             * This is an int flag, not a boolean. Update it together with likenum so that the like
             * state and the count agree on screen.
             */
            private int hasliked;
            private int replynum;

            public int getId() {
                return id;
            }

            public int getCourseid() {
                return courseid;
            }

            public String getUsername() {
                return username;
            }

            public String getUserhead() {
                return userhead;
            }

            public String getContent() {
                return content;
            }

            public String getAddtime() {
                return addtime;
            }

            public int getType() {
                return type;
            }

            public int getLikenum() {
                return likenum;
            }

            public void setLikenum(int likenum) {
                this.likenum = likenum;
            }

            public int getHasliked() {
                return hasliked;
            }

            public void setHasliked(int hasliked) {
                this.hasliked = hasliked;
            }

            public int getReplynum() {
                return replynum;
            }

            /**
             * Raise this after a reply is posted, so the shown count changes without reloading the
             * page.
             */
            public void setReplynum(int replynum) {
                this.replynum = replynum;
            }
        }
    }
}
