package me.meia.meiaedu.common.bean;

import java.io.Serializable;

/**
 * Base of the common beans.
 */
public class BaseBean implements Serializable {
}
