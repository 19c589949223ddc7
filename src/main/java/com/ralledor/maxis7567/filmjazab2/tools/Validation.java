package com.ralledor.maxis7567.filmjazab2.tools;

import android.util.Patterns;

/**
 * Each check uses matches(), so the whole string must fit and spaces or dashes fail.
 */
public class Validation {

    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // An Iranian mobile number as typed: 09 and nine more digits.
    public static boolean checkMobileNumber(String number) {
        // Eleven characters in all, for example 09123456789.
        return number.matches("09[0-9]{9}");
    }

    // A mobile number, also with the country code: 09123456789, +989123456789 or 00989123456789.
    public static boolean checkPhoneNumber(String number) {
        // The prefix is followed by the same ten digits: 11, 13 or 14 characters in all.
        return number.matches("(0|\\+98|0098)9[0-9]{9}");
    }
}
