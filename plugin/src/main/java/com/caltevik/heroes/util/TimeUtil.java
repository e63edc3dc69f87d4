package com.caltevik.heroes.util;

/**
 * Time formatting for player messages.
 */
public class TimeUtil {

    /**
     * Formats a duration in milliseconds as days, hours, minutes and seconds, leaving out the
     * leading units that are zero: 3725000 gives "1h 2m 5s". Anything under a second gives "0s".
     */
    public static String calculateTime(long millis) {
        // Negative input counts as zero and a part second is dropped, so 1999 gives "1s".
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        long hours = seconds / 3600 % 24;
        long minutes = seconds / 60 % 60;
        seconds %= 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("d ");
        }
        // Once a larger unit shows, zero smaller ones still print: 86400000 gives "1d 0h 0m 0s".
        if (days > 0 || hours > 0) {
            builder.append(hours).append("h ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            builder.append(minutes).append("m ");
        }
        return builder.append(seconds).append('s').toString();
    }
}
