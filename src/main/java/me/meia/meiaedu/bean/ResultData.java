package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * The plain reply {code, msg, data} with data as text.
 */
public class ResultData extends BaseResult<String> {
}
