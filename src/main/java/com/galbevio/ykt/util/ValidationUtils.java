package com.galbevio.ykt.util;

import java.util.regex.Pattern;

public class ValidationUtils {

    private static final Pattern MOBILE_PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).*$");

    /**
     * Returns null for a valid mainland mobile number (11 digits starting with 1), otherwise the
     * message to show.
     */
    public static String validateMobilePhone(final String phone) {
        if (GalbevioUtils.isEmpty(phone)) {
            return "手机号码不能为空";
        }
        if (!MOBILE_PHONE.matcher(phone).matches()) {
            return "请输入正确的11位手机号码";
        }
        return null;
    }

    /**
     * At least one letter and one digit (the screens' password_not_valid message); the screens
     * check the length themselves.
     */
    public static boolean validatePassword(final String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isDouble(final String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInteger(final String text) {
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
