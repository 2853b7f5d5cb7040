package nl.cytavio.dtltraders.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Times are stored as text in one readable form, e.g. "2020-01-31 18:30:00".
 */
public class TimeUtils {

    /**
     * HH is the 24-hour clock, and the form carries no zone, so times are local wall-clock values.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String serialize(LocalDateTime time) {
        return time.format(FORMAT);
    }

    /**
     * The end of a period of the given seconds, in the same form.
     */
    public static String getEnd(LocalDateTime start, int seconds) {
        return serialize(start.plusSeconds(seconds));
    }

    public static String getEnd(String start, int seconds) {
        // Text not in exactly this form throws DateTimeParseException.
        return getEnd(LocalDateTime.parse(start, FORMAT), seconds);
    }

}
