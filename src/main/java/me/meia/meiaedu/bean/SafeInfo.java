package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The account's security state: e-mail and phone with their validation flags, and nopass "1"
 * when no password is set yet.
 */
public class SafeInfo extends BaseResult<SafeInfo.Data> {

    public static class Data {
        private String email;
        private int emailvalidate;
        private String mobile;
        private int mobilevalidata;
        private String nopass;

        public String getEmail() {
            return email;
        }

        public int getEmailvalidate() {
            return emailvalidate;
        }

        public String getMobile() {
            return mobile;
        }

        public int getMobilevalidata() {
            return mobilevalidata;
        }

        public String getNopass() {
            return nopass;
        }
    }
}
