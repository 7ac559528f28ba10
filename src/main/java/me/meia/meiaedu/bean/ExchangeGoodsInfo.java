package me.meia.meiaedu.bean;

/**
 * A good bought with points. type is "real" (a gift sent by post), "code" (a coupon, described by
 * discounttype) or "doc" (a document, described by doc). dayleftnum -1 means no daily limit, and
 * then leftnum counts what is left.
 */
public class ExchangeGoodsInfo {

    private int id;
    private int point;
    private String type;
    private String name;
    private String image;
    private String description;
    private int dayleftnum;
    private int leftnum;
    private Doc doc;
    private Discounttype discounttype;

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getDayleftnum() {
        return dayleftnum;
    }

    public int getLeftnum() {
        return leftnum;
    }

    public Doc getDoc() {
        return doc;
    }

    public Discounttype getDiscounttype() {
        return discounttype;
    }

    public static class Doc {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The coupon a "code" good gives: discount off an order of at least minprice.
     */
    public static class Discounttype {

        private String name;
        private String discount;
        private String minprice;

        public String getName() {
            return name;
        }

        public String getDiscount() {
            return discount;
        }

        public String getMinprice() {
            return minprice;
        }
    }
}
