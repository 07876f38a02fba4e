/*
 * Removes every character except ASCII 0-9; null input throws NullPointerException.
 */
package text;

public class DigitUtils {

    public static String stripNonDigits(String input) {
        return input.replaceAll("[^0-9]", "");
    }
}
