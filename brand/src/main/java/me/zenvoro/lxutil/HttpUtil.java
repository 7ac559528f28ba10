package me.zenvoro.lxutil;

public class HttpUtil {
}
