/*
 * Two global static switches: enabled starts true, paused starts false.
 */
package app.state;

public class FeatureFlags {

    public static boolean enabled = true;
    public static boolean paused;

}
