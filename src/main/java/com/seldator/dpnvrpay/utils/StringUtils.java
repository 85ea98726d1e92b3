/*
 * Null-tolerant string checks.
 */
package com.seldator.dpnvrpay.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        // Whitespace-only counts as blank, so " " is blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 按数值比较, "100" 与 "100.0" 相等; 任一不是数字返回false
     */
    public static boolean isValueEquals(String a, String b) {
        try {
            // trim runs on both, so a null argument throws NullPointerException, which the catch
            // turns into false like a non-number.
            return new java.math.BigDecimal(a.trim()).compareTo(new java.math.BigDecimal(b.trim())) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
