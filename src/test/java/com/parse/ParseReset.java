package com.parse;

/** Parse keeps static state; a second initialize throws. */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
