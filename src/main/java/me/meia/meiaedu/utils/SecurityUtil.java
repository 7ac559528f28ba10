/*
 * Reversibly scrambles strings. enMove Base64-encodes the text and shifts each letter within its
 * own case by an amount that depends on its position; deMove removes the shifts and then decodes
 * the Base64. The one-argument methods fix the shift to index mod 8, so a round trip needs both of
 * them.
 */
package me.meia.meiaedu.utils;

import org.apache.commons.codec.binary.Base64;

public class SecurityUtil {

	/**
	 * 加密动态密码
	 * 
	 * @param data
	 * @return
	 */
	public static String enMove(String data) {
		return enMove(data, 8, 0);
	}

	/**
	 * 解密动态密码
	 * 
	 * @param data
	 * @return
	 */
	public static String deMove(String data) {
		return deMove(data, 8, 0);
	}
	
	/**
	 * 加密
	 * 
	 * @param data
	 * @return
	 */
	private static String enMove(String data, int mod, int add) {
		// With a nonzero mod, the letter at index i moves forward i % mod places; otherwise every
		// letter moves by add. Digits, '+', '/' and '=' stay as they are. For "abc", the Base64
		// text "YWJj" shifts by 0, 1, 2 and 3 to "YXLm".
		try {
			byte[] bytes = Base64.encodeBase64(data.getBytes());
			char[] encryptArray = new String(bytes).toCharArray();
			for (int i = 0; i < encryptArray.length; i++) {
				if (encryptArray[i] >= 65 && encryptArray[i] <= 90) { // 大写字母加密
					if (mod != 0) {
						encryptArray[i] += i % mod;
					} else {
						encryptArray[i] += add;
					}
					// Wraps past the end of the alphabet by 26 (123 - 97), so 'Z' shifted by 2
					// becomes 'B'. One wrap is enough while the shift stays below 26.
					if (encryptArray[i] > 90) {
						encryptArray[i] -= 123 - 97;
					} else if (encryptArray[i] < 65) {
						encryptArray[i] += 123 - 97;
					}
				} else if (encryptArray[i] >= 97 && encryptArray[i] <= 122) { // 小写字母加密
					if (mod != 0) {
						encryptArray[i] += i % mod;
					} else {
						encryptArray[i] += add;
					}
					if (encryptArray[i] > 122) {
						encryptArray[i] -= 123 - 97;
					} else if (encryptArray[i] < 97) {
						encryptArray[i] += 123 - 97;
					}
				}
			}
			return new String(encryptArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @return
	 */
	private static String deMove(String data, int mod, int add) {
		try {
			// Applies the same shifts in reverse and wraps the other way, restoring the Base64
			// text before decoding: "YXLm" goes back to "YWJj" and then to "abc".
			char[] decriptArray = data.toCharArray();
			for (int i = 0; i < decriptArray.length; i++) {
				if (decriptArray[i] >= 65 && decriptArray[i] <= 90) { // 大写字母解密
					if (mod != 0) {
						decriptArray[i] -= i % mod;
					} else {
						decriptArray[i] -= add;
					}
					if (decriptArray[i] > 90) {
						decriptArray[i] -= 123 - 97;
					} else if (decriptArray[i] < 65) {
						decriptArray[i] += 123 - 97;
					}
				} else if (decriptArray[i] >= 97 && decriptArray[i] <= 122) { // 小写字母解密
					if (mod != 0) {
						decriptArray[i] -= i % mod;
					} else {
						decriptArray[i] -= add;
					}
					if (decriptArray[i] > 122) {
						decriptArray[i] -= 123 - 97;
					} else if (decriptArray[i] < 97) {
						decriptArray[i] += 123 - 97;
					}
				}
			}
			return new String(Base64.decodeBase64(new String(decriptArray).getBytes())); // 解Base64
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
