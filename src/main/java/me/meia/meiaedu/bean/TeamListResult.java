/*
 * Represents one page of teams with a total; each row holds id, logo, name and an isopen code.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * One page of teams, and the total.
 */
public class TeamListResult extends BaseListResult<TeamListResult.Data> {

    /**
     * Total number of teams across pages, not only this page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * One team row; isopen is compared as text.
     */
    public static class Data {
        private String id;
        private String logo;
        private String name;
        /**
         * "2" when the team offers a member subscription.
         */
        private String isopen;

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getIsopen() {
            return isopen;
        }
    }
}
