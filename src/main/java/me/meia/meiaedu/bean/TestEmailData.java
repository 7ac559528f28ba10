package me.meia.meiaedu.bean;

/**
 * The reply to an e-mail verification request: the address and the web mail page to open.
 */
public class TestEmailData {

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
        private String email;
        private String mailurl;

        public String getEmail() {
            return email;
        }

        public String getMailurl() {
            return mailurl;
        }
    }
}
