package me.meia.meiaedu.common.bean.result;

import java.util.List;

/**
 * A reply whose data is a list.
 */
public class BaseListResult<T> extends BaseResult<List<T>> {
}
