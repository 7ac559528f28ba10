package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;

/**
 * A login or bind reply whose data is the user.
 */
public class LoginData extends BaseResult<UserInfo> {
}
