/*
 * Runs its checks in a fixed order and stops at the first failure, returning that check's message.
 * A valid number comes back unchanged, so a caller compares the result with its input.
 */
package com.webank.facelight.tools;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Checks a mainland resident ID number: 15 or 18 characters, a known region, a real birth date and,
 * for 18 characters, the check digit (ISO 7064 MOD 11-2).
 */
public class IdentifyCardValidate {
    /**
     * Accepted first two characters of the number.
     */
    private static final List<String> REGIONS = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
            "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    /**
     * One weight per body digit, applied left to right.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; the character found there is the expected last
     * character.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Returns idNo itself when it is valid, else the reason it is not.
     */
    public static String validate_effective(String idNo) {
        if (idNo == null || (idNo.length() != 15 && idNo.length() != 18)) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = idNo.length() == 18 ? idNo.substring(0, 17) : idNo;
        // Only upper-case X is accepted as the last character; a lower-case x fails this check.
        if (!body.matches("\\d+") || (idNo.length() == 18 && !idNo.substring(17).matches("[0-9X]"))) {
            return "身份证号码除最后一位外都应为数字，最后一位可为数字或X";
        }
        // A 15-character number holds a two-digit year, always read as 19xx; e.g. 110105491231002
        // gives the birth date 19491231.
        String birth = idNo.length() == 18 ? idNo.substring(6, 14) : "19" + idNo.substring(6, 12);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        // The calendar is set to the first of the month so getActualMaximum gives that month's
        // length: 19990229 fails because February 1999 has 28 days, while 20000229 passes. The
        // month tests come first, so an out-of-range month never reaches getActualMaximum.
        GregorianCalendar date = new GregorianCalendar(year, month - 1, 1);
        if (year < 1900 || month < 1 || month > 12 || day < 1 || day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return "身份证号码出生日期无效";
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        // The birth date has time zero, so a birth date of today still passes.
        if (date.after(Calendar.getInstance())) {
            return "身份证号码出生日期不能晚于今天";
        }
        if (!REGIONS.contains(idNo.substring(0, 2))) {
            return "身份证号码地区编码错误";
        }
        if (idNo.length() == 18) {
            int sum = 0;
            // Example: for 11010519491231002X the weighted sum of the first 17 digits is 167, and
            // 167 % 11 = 2. CHECK_CODES.charAt(2) is 'X', which matches the last character.
            for (int i = 0; i < 17; i++) {
                sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != idNo.charAt(17)) {
                return "身份证号码校验位错误";
            }
        }
        return idNo;
    }
}
