package util;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the string is not null and holds more than whitespace. */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean hasText(String value) {
        return isValid(value);
    }
}
