package me.meia.meiaedu.bean;

import java.util.List;

import me.meia.meiaedu.common.bean.InstitutaMemberUserBean;
import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A team's member subscription: code 0 when the team offers one (with its description, its
 * packages and the user's membership, if any), -1 when it offers none.
 */
public class TeamSubscribeResult extends BaseResult<Object> {

    private Info info;
    private List<TaocanList> taocanList;
    /**
     * Null when the user has never been a member.
     */
    private InstitutaMemberUserBean usermember;

    public Info getInfo() {
        return info;
    }

    public List<TaocanList> getTaocanList() {
        return taocanList;
    }

    public InstitutaMemberUserBean getUsermember() {
        return usermember;
    }

    public static class Info {
        private String description;

        public String getDescription() {
            return description;
        }
    }

    /**
     * One member package.
     */
    public static class TaocanList {
        private String id;
        private String name;
        /**
         * A number as text, e.g. "99.00".
         */
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
