/*
 * Represents one page of speakers with a total; each row holds id, head image, name, company and
 * position.
 */
package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * One page of speakers (all, or a team's), and the total.
 */
public class SpeakerListResult extends BaseListResult<SpeakerListResult.Data> {

    /**
     * Total number of speakers, which can be larger than this page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public static class Data {
        /**
         * The id is text.
         */
        private String id;
        private String head;
        private String cnname;
        private String company;
        private String position;

        public String getId() {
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
}
