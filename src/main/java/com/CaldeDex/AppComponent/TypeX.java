package com.CaldeDex.AppComponent;

/** Type helpers. */
public class TypeX {

    /** The value as the given type, or null when it is not one. */
    public static <T> T convert(Class<T> type, Object value) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** The integer of a text; throws NumberFormatException when it is none. */
    public static int toInt(String value) {
        return Integer.parseInt(value.trim());
    }
}
