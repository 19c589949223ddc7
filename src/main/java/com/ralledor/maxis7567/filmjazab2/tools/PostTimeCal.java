package com.ralledor.maxis7567.filmjazab2.tools;

/**
 * Turns an age in seconds into Persian text in its largest whole unit, e.g. 7200 gives "2 ساعت".
 */
public class PostTimeCal {

    public static String Calculator(long seconds) {
        if (seconds < 60) {
            return seconds + " ثانیه";
        }
        if (seconds < 3600) {
            return seconds / 60 + " دقیقه";
        }
        if (seconds < 86400) {
            return seconds / 3600 + " ساعت";
        }
        // Months count as 30 days and years as 365, e.g. 40 days gives "1 ماه"; the L suffix keeps
        // the arithmetic in long.
        if (seconds < 30 * 86400L) {
            return seconds / 86400 + " روز";
        }
        if (seconds < 365 * 86400L) {
            return seconds / (30 * 86400L) + " ماه";
        }
        return seconds / (365 * 86400L) + " سال";
    }
}
