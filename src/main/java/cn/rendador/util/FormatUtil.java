/*
 * Checks input strings against whole-string regular expressions. Each method calls matches on its
 * argument, so a null argument throws NullPointerException.
 */
package cn.rendador.util;

/**
 * 输入格式校验：邮箱、密码、手机号
 */
public class FormatUtil {

    // name@domain.tld
    public static boolean isEmail(String email) {
        return email.matches("^[\\w.+-]+@([\\w-]+\\.)+[A-Za-z]{2,}$");
    }

    // 6到16位字母或数字
    public static boolean isPassword(String password) {
        return password.matches("^[A-Za-z0-9]{6,16}$");
    }

    // 以1开头的11位数字
    public static boolean isPhone(String phone) {
        return phone.matches("^1\\d{10}$");
    }
}
