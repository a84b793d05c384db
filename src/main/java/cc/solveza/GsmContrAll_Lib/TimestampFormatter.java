/*
 * Formats the current time with a given SimpleDateFormat pattern in the US locale, falling back to
 * yyyy-MM-dd_HH-mm-ss when the pattern is null or only whitespace.
 */
package cc.solveza.GsmContrAll_Lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampFormatter
{
    public static String formatTimestamp (String format) {
        format = (format != null) ? format : "yyyy-MM-dd_HH-mm-ss"; // default format
        // A non-blank but malformed pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return (format.trim().length() != 0) ?
                new SimpleDateFormat(format, Locale.US).format(new Date()) : // Find todays date
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());  // Find todays date
    }

}
