/*
 * Holds a flat reply, not a BaseResult: its own code and msg, plus four unread counts, one per
 * kind of notice.
 */
package me.meia.meiaedu.bean;

/**
 * Unread notice counts per kind; questionsum -1 means the user gets no questions.
 */
public class NoticeNumResult {

    /**
     * Result code of the reply, read beside the counts.
     */
    private int code;
    private String msg;
    private int questionsum;
    private int replysum;
    private int likesum;
    private int systemsum;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getQuestionsum() {
        return questionsum;
    }

    public int getReplysum() {
        return replysum;
    }

    public int getLikesum() {
        return likesum;
    }

    public int getSystemsum() {
        return systemsum;
    }
}
