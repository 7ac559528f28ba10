package me.meia.meiaedu.bean;

/**
 * What to play for a period (api/course/play). code 0 plays; -1..-3 show msg_content, -4 needs
 * buying, -5/-6 need login. type "video" or "live_fake" plays vid, "live" plays uid/room;
 * action "trial" limits it to three minutes.
 */
public class PlayInfo {

    private int code;
    private String msg_content;
    private String action;
    private String type;
    private String vid;
    private String uid;
    private String room;
    private int periodid;

    public int getCode() {
        return code;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }

    public String getRoom() {
        return room;
    }

    public int getPeriodid() {
        return periodid;
    }
}
