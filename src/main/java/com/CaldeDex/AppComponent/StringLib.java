package com.CaldeDex.AppComponent;

/** Text helpers of the forms and atoms. */
public class StringLib {

    /** The text of a value; "" for null, never null. */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** True for null, an empty text and an empty byte array. */
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof byte[]) return ((byte[]) value).length == 0;
        return false;
    }

    /** Removes the given characters from both ends, e.g. trim("/photos/", "/") gives "photos". */
    public static String trim(String s, String chars) {
        int start = 0;
        int end = s.length();
        while (start < end && chars.indexOf(s.charAt(start)) >= 0) start++;
        while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) end--;
        return s.substring(start, end);
    }

    /** Pads on the left with ch up to length n, e.g. padLeft("7", 2, '0') gives "07". */
    public static String padLeft(String s, int n, char ch) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < n; i++) sb.append(ch);
        return sb.append(s).toString();
    }

    /** A relative path with "/" separators: backslashes become "/", leading slashes go. */
    public static String getPathString(String path) {
        String s = path.replace('\\', '/');
        int i = 0;
        while (i < s.length() && s.charAt(i) == '/') i++;
        return s.substring(i);
    }

    /** Drops the "@PATH" prefix (any case) of a project path, e.g. "@PATH/a.jpg" gives "/a.jpg". */
    public static String removePQPath(String path) {
        if (path.regionMatches(true, 0, "@PATH", 0, 5)) return path.substring(5);
        return path;
    }

    /** The file name of a path, with or without its extension. */
    public static String getFileName(String path, boolean withExt) {
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        if (withExt) return name;
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension of a path's file name without the dot; "" when it has none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path, true);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
