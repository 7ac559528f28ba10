/*
 * Holds a page of replies as a BaseResult whose data is a List of Data, plus a total kept in its
 * own field. Each Data has two setters, setLikenum and setHasliked, so a like can be shown in
 * place without reloading.
 */
package me.meia.meiaedu.bean;

import java.util.List;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A page of the replies under an answer, with the total count.
 */
public class ReplyResult extends BaseResult<List<ReplyResult.Data>> {

    /**
     * Total number of replies under the answer, which can be larger than the size of this page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * One reply; atusername names the reply it answers, type 2/3 as for answers.
     */
    public static class Data {
        private int id;
        private int pid;
        private String username;
        private String userhead;
        private String addtime;
        private String atusername;
        private String content;
        private int type;
        /**
         * Like count and liked flag are the two values a caller can change on a reply; change them
         * together so the count matches the flag, for example likenum going from 4 to 5 when a
         * like is added.
         */
        private int likenum;
        private int hasliked;

        public int getId() {
            return id;
        }

        public int getPid() {
            return pid;
        }

        public String getUsername() {
            return username;
        }

        public String getUserhead() {
            return userhead;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getAtusername() {
            return atusername;
        }

        public String getContent() {
            return content;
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
    }
}
