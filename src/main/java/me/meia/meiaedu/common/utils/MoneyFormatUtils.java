/*
 * Formats an amount as a two-decimal string with thousands commas, and as a SpannableString led by
 * ¥ with the symbol and decimals drawn at 12sp.
 */
package me.meia.meiaedu.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyFormatUtils {

    public static String moneyFormat(double money) {
        // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes a long digit
        // string, which the String overload then rounds to "0.10".
        return moneyFormat(new BigDecimal(money).toString());
    }

    /**
     * 金额格式化
     */
    public static String moneyFormat(String money) {
        String sign = "";
        // Commas are stripped first so a string this method already formatted can be parsed again.
        money = money.replaceAll(",", "");
        if (money.trim().isEmpty()) { // 处理money为空的情况
            money = "0";
        }

        // Input that is not a number makes Double.valueOf throw NumberFormatException.
        double tempDouble = Double.valueOf(money).doubleValue();
        // HALF_EVEN works on the exact double, so "2.675", stored a little below 2.675, gives
        // "2.67".
        money = new BigDecimal(tempDouble).setScale(2, RoundingMode.HALF_EVEN).toString();

        // The sign is taken off so the comma grouping counts digits only, e.g. -1234.5 gives
        // "-1,234.50".
        if (money.indexOf("-") != -1) {
            sign = "-";
            money = money.substring(money.indexOf("-") + 1);
        }

        String left = "";
        String right = "";
        if (money.indexOf(".") != -1) {
            left = money.substring(0, money.indexOf("."));
            right = money.substring(money.indexOf(".") + 1);
        } else {
            left = money;
            right = "0";
        }

        if (right.length() > 2) {
            right = right.substring(0, 2);
        } else if (right.length() == 0) {
            right = "00";
        } else if (right.length() < 2) {
            right = right + "0";
        }

        left = left.replaceAll(",", "");

        // Grouping is chosen by digit count for integer parts of 4 to 12 digits, e.g. "1234567"
        // (7) gives "1,234,567"; other lengths pass through unchanged.
        if (left.length() == 4) {
            left = left.substring(0, 1) + "," + left.substring(1);
        } else if (left.length() == 5) {
            left = left.substring(0, 2) + "," + left.substring(2);
        } else if (left.length() == 6) {
            left = left.substring(0, 3) + "," + left.substring(3);
        } else if (left.length() == 7) {
            left = left.substring(0, 1) + "," + left.substring(1, 4) + ","
                    + left.substring(4);
        } else if (left.length() == 8) {
            left = left.substring(0, 2) + "," + left.substring(2, 5) + ","
                    + left.substring(5);
        } else if (left.length() == 9) {
            left = left.substring(0, 3) + "," + left.substring(3, 6) + ","
                    + left.substring(6);
        } else if (left.length() == 10) {
            left = left.substring(0, 1) + "," + left.substring(1, 4) + ","
                    + left.substring(4, 7) + "," + left.substring(7);
        } else if (left.length() == 11) {
            left = left.substring(0, 2) + "," + left.substring(2, 5) + ","
                    + left.substring(5, 8) + "," + left.substring(8);
        } else if (left.length() == 12) {
            left = left.substring(0, 3) + "," + left.substring(3, 6) + ","
                    + left.substring(6, 9) + "," + left.substring(9);
        }

        money = sign + left + "." + right;

        return money;
    }


    /**
     * 将金额变为用预定格式显示
     */
    public static SpannableString getSpannableMoney(Context context, double money) {
        return getSpannableMoney(context, new BigDecimal(money).toString());
    }

    /**
     * 将金额变为用预定格式显示
     */
    public static SpannableString getSpannableMoney(Context context, String money) {
        // Commas are removed again for this form, so 1234.5 shows as "¥1234.50".
        String moneyStr = String.format("¥%1$s", moneyFormat(money)).replace(",", "");
        SpannableString moneySpannable = new SpannableString(moneyStr);
        // Only the first character, the ¥ sign, is set to 12sp.
        moneySpannable.setSpan(
                new AbsoluteSizeSpan(DimensionUtils.sp2px(context, 12)), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last three characters are the point and two decimals, which moneyFormat always
        // supplies, e.g. ".50"; the digits between keep the view's own size.
        moneySpannable.setSpan(new AbsoluteSizeSpan(
                DimensionUtils.sp2px(context, 12)),
                moneyStr.length() - 3, moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return moneySpannable;
    }

}
