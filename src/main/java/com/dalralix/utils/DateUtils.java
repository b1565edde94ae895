package com.dalralix.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.SSS in GMT. A new format is made on each call, since
     * SimpleDateFormat is not thread-safe.
     */
    public static String format(long millis) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(millis);
    }
}
