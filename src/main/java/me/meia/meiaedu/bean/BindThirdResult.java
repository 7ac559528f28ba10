package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The names bound on QQ, WeChat and Weibo; null or "null" means not bound.
 */
public class BindThirdResult extends BaseResult<BindThirdResult.Data> {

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
