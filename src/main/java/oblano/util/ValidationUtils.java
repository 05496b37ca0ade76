/*
 * Regex checks for an 11-digit mobile number with listed prefixes and for a password of 6 to 16
 * ASCII letters or digits; null input throws.
 */
package oblano.util;

import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isValidPhone(String phone){
        String phoneRegex ="^((13[0-9])|(14[5|7])|(15[^4,\\D])|17[0-9]|(18[0-9]))\\d{8}$";
        return Pattern.matches(phoneRegex, phone);
    }

    public static boolean isValidPassword(String password){
        String passwordRegex = "^[a-zA-Z0-9]{6,16}$";
        return Pattern.matches(passwordRegex, password);
    }

}
