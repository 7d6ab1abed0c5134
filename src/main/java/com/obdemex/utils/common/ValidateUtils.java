/*
 * Checks input formats against fixed, precompiled regular expressions. Every public check goes
 * through matches, which rejects null before trying to match the whole string.
 */
package com.obdemex.utils.common;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class ValidateUtils {

	/* 手机号：1开头的11位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/* 密码：6-16位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/* 验证码：6位数字 */
	private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{6}$");
	/* 固定电话：区号(3-4位，可带-)加7-8位号码，可带分机号 */
	private static final Pattern LANDLINE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
	/* 身份证号：15位数字，或17位数字加数字或X */
	private static final Pattern ID_CARD_NO = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");

	public static boolean isPhone(String phone) {
		return matches(PHONE, phone);
	}

	public static boolean isPassword(String password) {
		return matches(PASSWORD, password);
	}

	public static boolean isVerificationCode(String code) {
		return matches(VERIFICATION_CODE, code);
	}

	/**
	 * Accepts forms such as "010-12345678", "01012345678", "12345678" or "0123-1234567-88"; the
	 * area code and the extension are both optional.
	 */
	public static boolean isLandline(String phone) {
		return matches(LANDLINE, phone);
	}

	/**
	 * Only the shape is checked: seventeen 1s followed by "x" passes, and so do any 15 digits.
	 */
	public static boolean isIdCardNo(String idCardNo) {
		return matches(ID_CARD_NO, idCardNo);
	}

	/**
	 * Returns false for null instead of throwing, so callers can pass unchecked input.
	 */
	private static boolean matches(Pattern pattern, String text) {
		return text != null && pattern.matcher(text).matches();
	}
}
