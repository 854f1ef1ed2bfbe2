/*
 * Two process-wide mutable feature switches, both off until some code assigns them.
 */
package app.flags;

public class AppFlags {
    public static boolean featureEnabledA = false;
    public static boolean featureEnabledB = false;
}
