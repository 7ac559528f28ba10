package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * Reply of api/pointgoods/changelog: the user's exchanges, newest first.
 */
public class ExchangeNotesResult extends BaseListResult<ExchangeNotesResult.Data> {

    /**
     * One exchange: the good's type and id, when, for how many points, and what it was.
     */
    public static class Data {

        private String type;
        private int goodsid;
        private String addtime;
        private int point;
        private Info info;

        public String getType() {
            return type;
        }

        public int getGoodsid() {
            return goodsid;
        }

        public String getAddtime() {
            return addtime;
        }

        public int getPoint() {
            return point;
        }

        public Info getInfo() {
            return info;
        }

        public static class Info {

            private String name;
            private String image;
            private String discount;

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getDiscount() {
                return discount;
            }
        }
    }
}
