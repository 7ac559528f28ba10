package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.APPUpdateBean;
import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The version check's reply: the newest release as an APPUpdateBean.
 */
public class UpdateResult extends BaseResult<APPUpdateBean> {
}
