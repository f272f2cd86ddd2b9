/*
 * Validates 18-digit ID numbers and bank card numbers. isId checks the pattern, then a real,
 * non-future birth date through isValidBirthday, then the weighted check digit. isBankCard checks
 * length and digits, then the Luhn sum.
 */
package com.dradeto.base.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 格式校验：身份证号、银行卡号
 */
public class RegexUtil {

    /**
     * 18位身份证：6位地区码 + 8位出生日期(yyyyMMdd) + 3位顺序码 + 1位校验码(0-9或X)
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}\\d{4}\\d{3}[0-9Xx]$");

    /**
     * 银行卡：15到19位数字
     */
    private static final Pattern BANK_CARD_PATTERN = Pattern.compile("^\\d{15,19}$");

    /**
     * 校验码的加权因子，依次对应前17位
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和除以11的余数对应的校验码
     */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 是否为有效的18位身份证号：格式、出生日期（真实存在且不晚于今天）、校验码
     */
    public static boolean isId(String id) {
        if (id == null || !ID_PATTERN.matcher(id).matches()) {
            return false;
        }
        // The pattern limits the year to 1800–2099 but does not check month or day, so a date part
        // such as 20151332 passes it and is rejected only by isValidBirthday.
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (!isValidBirthday(year, month, day)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits mod 11 picks the expected last character: a
        // remainder of 2 requires X, accepted in either case, and a remainder of 0 requires 1.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    private static boolean isValidBirthday(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes the time fields, so the comparison below uses midnight of the birthday;
        // MONTH is zero-based, hence month - 1.
        birthday.clear();
        birthday.set(Calendar.YEAR, year);
        birthday.set(Calendar.MONTH, month - 1);
        // getActualMaximum follows the year and month just set, so 29 February passes in 2000 but
        // fails in 2001.
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // A birthday equal to today, at midnight, is not after the current time and is accepted.
        return !birthday.after(Calendar.getInstance());
    }

    /**
     * 是否为有效的银行卡号：15到19位数字，并通过Luhn校验
     */
    public static boolean isBankCard(String cardNo) {
        if (cardNo == null || !BANK_CARD_PATTERN.matcher(cardNo).matches()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // 从最右一位（校验位）起，每隔一位乘2，乘积大于9时减9
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int digit = cardNo.charAt(i) - '0';
            // For example, a doubled 7 gives 14 − 9 = 5; the number is valid when the total is a
            // multiple of 10.
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
