package com.alsavo.usend.jpush;

/**
 * Helpers for the JPush message receiver.
 */
public class ExampleUtil {

    /**
     * True for null, or text that is empty after trimming.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
