package com.ralledor.maxis7567.filmjazab2.tools;

import java.util.Locale;

/**
 * Groups the digits of a price by thousands, e.g. 1250000 gives "1,250,000".
 */
public class PriceConvertor {

    public static String Convert(long price) {
        // Locale.US fixes the comma separator and Latin digits whatever the device locale; for
        // example, -1500 gives "-1,500".
        return String.format(Locale.US, "%,d", price);
    }
}
