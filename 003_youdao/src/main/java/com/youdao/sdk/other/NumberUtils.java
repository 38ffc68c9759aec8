package com.youdao.sdk.other;

public class NumberUtils {

    /**
     * A number, or a string holding one, as a Double; anything else is the wrong type.
     */
    public static Double parseDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                // A string that is not a number fails the same way as any other type, so callers
                // handle one exception.
                throw new ClassCastException("Unable to parse " + value + " as double.");
            }
        }
        throw new ClassCastException("Unable to parse " + value + " as double.");
    }
}
