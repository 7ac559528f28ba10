/*
 * Tells whether a string is a mainland mobile number or an e-mail address; matches accepts either
 * one, and null gives false.
 */
package me.meia.meiaedu.utils;

import java.util.regex.Pattern;

/**
 * Checks an account name: a mainland mobile number or an e-mail address.
 */
public class AccountMatches {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: 11 digits in all, with nothing else.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean matches(String account) {
        return phoneMatches(account) || emailMatches(account);
    }

    public static boolean phoneMatches(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean emailMatches(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
