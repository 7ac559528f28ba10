package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The reply to an e-mail verification request: the address and the web mail page to open.
 */
public class TestEmailData extends BaseResult<TestEmailData.Data> {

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
