package com.xm.ark.adcore.utils.common;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * 数字转单位，如：1G
     *
     * @param number   数字
     * @param capacity 小数点位
     * @return 字符串
     */
    public static String formatBytes(double number, int capacity) {
        // Each step divides by 1024, and the first unit whose value is below 1024 is used. For
        // example, 1536 with capacity 1 gives "1.5KB". Below 1024, the raw double is printed, so
        // 512 gives "512.0Byte".
        double kb = number / 1024;
        if (kb < 1) {
            return number + "Byte";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            // Going through Double.toString rounds the shortest decimal form of the double, not
            // its exact binary value.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kb));
            return bigDecimal.setScale(capacity, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gb = mb / 1024;
        if (gb < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(mb));
            return bigDecimal.setScale(capacity, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double tb = gb / 1024;
        if (tb < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gb));
            return bigDecimal.setScale(capacity, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bigDecimal = new BigDecimal(Double.toString(tb));
        return bigDecimal.setScale(capacity, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 判断是否为纯数字
     *
     * @param number 数字
     * @return 判断结果
     */
    public static boolean isNumeric(String number) {
        // An empty string returns true. Character.isDigit also accepts non-ASCII digits, and signs
        // or decimal points make the result false.
        if (number == null) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 传入数组，返回最大数字
     *
     * @param array 数字数组
     * @return 最大数字
     */
    public static int findMax(int[] array) {
        // An empty array throws ArrayIndexOutOfBoundsException.
        int max = array[0];
        for (int m : array) {
            if (m > max) {
                max = m;
            }
        }
        return max;
    }

    /**
     * double保留两位小数，四舍五入
     *
     * @param text 文本
     * @return 如：5.9354 => 5.94; 5 => 5.00
     */
    public static String formatTwoDecimals(double text) {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.02f", text);
    }

    /**
     * double类型保留一位小数，四舍五入
     *
     * @param text 文本
     * @return 如：5.9354 => 5.9; 5 => 5.0
     */
    public static double roundOneDecimal(double text) {
        // BigDecimal.valueOf takes the double's shortest decimal form, so 1.45 rounds half up
        // to 1.5 and not from its binary value just below.
        BigDecimal bigDecimal = BigDecimal.valueOf(text);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double类型不保留小数点
     *
     * @param text 文本
     * @return 如：1.8 => 2
     */
    public static String formatNoDecimal(double text) {
        // Rounds half up, so 1.5 gives "2". The default locale applies here too.
        return String.format("%.0f", text);
    }

    /**
     * double保留一位小数，四舍五入
     *
     * @param text 文本
     * @return 如：5.9 => 5.9; 5 => 5.0
     */
    public static String formatOneDecimal(double text) {
        return String.format("%.01f", text);
    }
}
