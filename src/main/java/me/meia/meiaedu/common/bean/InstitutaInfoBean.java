package me.meia.meiaedu.common.bean;

/**
 * Read and written whole by Gson in the common cache layer.
 */
public class InstitutaInfoBean extends BaseBean {
}
