package com.xl.thunder.common.util;

import java.util.Locale;

/**
 * Human-readable sizes: 512 B, 1.5 KB, 2.3 MB, 1.1 GB.
 */
public final class SizeFormatter {
    /** One decimal place for KB and above. */
    public static final int DEFAULT_FORMAT = 1;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {}

    public static String format(long bytes, int decimals) {
        double size = Math.max(bytes, 0);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + " " + UNITS[0];
        }
        return String.format(Locale.US, "%." + decimals + "f %s", size, UNITS[unit]);
    }
}
