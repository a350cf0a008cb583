package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Account text rules: phone numbers (11 digits starting with 1), e-mail addresses, their masked
 * display forms and input normalisation.
 */
public class AccountFormatValidator {

    /**
     * Exactly 11 digits with no blanks or separators, so input should pass through
     * normalizeAccount first.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Needs at least one dot after the @. The character classes exclude @, so a match holds
     * exactly one @.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPhone(String text) { return isPhoneNumber(text); }
    public static boolean isPhoneNo(String text) { return isPhoneNumber(text); }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** "13812345678" becomes "138****5678"; other text is returned as it is. */
    public static String maskPhoneNumber(String phone) {
        if (!isPhoneNumber(phone)) {
            return phone;
        }
        // Keeps the first 3 and last 4 digits.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String formatPhoneNo(String phone) { return maskPhoneNumber(phone); }

    /** A phone number or e-mail address is shown masked. */
    public static boolean needsMasking(String account) {
        return isPhoneNumber(account) || isEmail(account);
    }

    public static boolean isValid(String account) { return needsMasking(account); }

    /** Phone numbers as maskPhoneNumber; e-mail keeps its first two name characters: "ab****@x.com". */
    public static String maskAccount(String account) {
        if (isPhoneNumber(account)) {
            return maskPhoneNumber(account);
        }
        if (isEmail(account)) {
            int at = account.indexOf('@');
            return account.substring(0, Math.min(2, at)) + "****" + account.substring(at);
        }
        return account;
    }

    public static String mask(String account) { return maskAccount(account); }
    public static String format(String account) { return maskAccount(account); }

    /** Trims the input and drops the blanks inside it; null becomes "". */
    public static String normalizeAccount(String input) {
        // Example: " 138 1234 5678 " becomes "13812345678".
        return input == null ? "" : input.trim().replaceAll("\\s+", "");
    }

    public static String normalize(String input) { return normalizeAccount(input); }
    public static String formatAccount(String input) { return normalizeAccount(input); }

    /** The web mail site of an address ("a@163.com" gives "http://mail.163.com"), null for other text. */
    public static String getMailLoginUrl(String email) {
        if (!isEmail(email)) {
            return null;
        }
        // Everything after the single @ is used as the host part as it stands.
        return "http://mail." + email.substring(email.indexOf('@') + 1);
    }

    public static void callPhone(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets a non-Activity context start the dialer. ACTION_DIAL only fills in the
        // number and places no call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
