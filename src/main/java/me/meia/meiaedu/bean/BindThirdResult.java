package me.meia.meiaedu.bean;

/**
 * The names bound on QQ, WeChat and Weibo; null or "null" means not bound.
 */
public class BindThirdResult {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String qq;
        private String weixin;
        private String weibo;

        public String getQq() {
            return qq;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getWeibo() {
            return weibo;
        }
    }
}
