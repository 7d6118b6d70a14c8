/*
 * Formats values with DecimalFormat; the lazy singleton has no state.
 */
package com.belmetor.money.make.cash.util;

import java.text.DecimalFormat;

public class NumberUtils {

    private static NumberUtils instance = null;

    public static NumberUtils getInstance () {
        if (instance == null) {
            instance = new NumberUtils();
        }
        return instance;
    }

    /**
     * Raising minimum fraction digits can pad zeros: pattern "0.#", minimum 2, value 3 gives
     * "3.00".
     */
    public static String createNumberWithFormat (Object elem, String pattern, int minimumFractionDigits) {
        DecimalFormat df = new DecimalFormat(pattern);
        df.setMinimumFractionDigits(minimumFractionDigits);
        return df.format(elem);
    }
}
