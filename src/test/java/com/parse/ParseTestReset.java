package com.parse;

/**
 * Lets the next test's Application initialize Parse again in the same JVM.
 */
public class ParseTestReset {
    public static void reset() {
        ParsePlugins.reset();
        ParseCorePlugins.getInstance().reset();
    }
}
