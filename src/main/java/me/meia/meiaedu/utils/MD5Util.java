/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package me.meia.meiaedu.utils;

import java.security.MessageDigest;

public class MD5Util {
	public final static String stringMd5(String s){
		try {
			byte [] btInput = s.getBytes();// 更改此处以期加密数据格式更改
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte [] md = mdInst.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < md.length; i++) {
				// Masking turns each byte into a value from 0 to 255, and values below 16 get a
				// leading 0. So 0x0A becomes "0a", and every byte takes exactly two characters.
				int val = ((int) md[i] )&0xff;
				if (val<16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(val));
			}
			return sb.toString();
		} catch (Exception e) {
			
		}
		return null;
	}
}
