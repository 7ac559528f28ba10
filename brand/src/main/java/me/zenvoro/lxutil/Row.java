/*
 * An ordered map from field name to value, with getInt and gets reading entries as an int or a
 * string.
 */
package me.zenvoro.lxutil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一行数据：键为字段名的有序 Map
 */
public class Row extends LinkedHashMap<String, Object> {

    public Row() {
    }

    public Row(Map map) {
        super(map);
    }

    public int getInt(String key) {
        Object value = get(key);
        // Non-Number values are parsed from their trimmed text. A null value becomes "null", which
        // fails to parse.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    public String gets(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
