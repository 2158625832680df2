/*
 * Builds the English words for a long by splitting it into three-digit groups from the lowest up,
 * naming each non-zero group with convertLessThanOneThousand plus its scale word, and putting it
 * in front of the words built so far. Zero returns "zero" at once, and a negative number gets a
 * "minus " prefix.
 */
package com.obravex.icmbapp.Segmentation;

/**
 * Writes a whole number in English words, e.g. 1234 gives "one thousand two hundred thirty four".
 */
public class EnglishNumberToWords {

    private static final String[] units = {"", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};

    private static final String[] tens = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};

    /**
     * Seven scales cover every group a long can have, up to quintillions.
     */
    private static final String[] scales = {"", " thousand", " million", " billion", " trillion",
            " quadrillion", " quintillion"};

    public static String convert(long number) {
        if (number == 0) {
            return "zero";
        }
        String words = "";
        long rest = number;
        int scale = 0;
        // Three digits at a time, lowest first.
        while (rest != 0) {
            // Java's remainder keeps the sign of the dividend, so abs is needed. For -1005 the
            // chunks are 5 and then 1, which gives "one thousand five" and then "minus one
            // thousand five".
            int chunk = (int) Math.abs(rest % 1000);
            if (chunk != 0) {
                words = convertLessThanOneThousand(chunk) + scales[scale] + (words.equals("") ? "" : " " + words);
            }
            rest /= 1000;
            scale++;
        }
        return number < 0 ? "minus " + words : words;
    }

    private static String convertLessThanOneThousand(int number) {
        String words = "";
        if (number >= 100) {
            words = units[number / 100] + " hundred";
            number %= 100;
            if (number == 0) {
                return words;
            }
            words += " ";
        }
        if (number < 20) {
            return words + units[number];
        }
        // From 20 to 99 a unit word follows the tens word only when one is left: 40 gives "forty"
        // and 47 gives "forty seven".
        return words + tens[number / 10] + (number % 10 == 0 ? "" : " " + units[number % 10]);
    }
}
