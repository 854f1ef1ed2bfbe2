package settings;

/**
 * Whether the user was asked yet, in this run of the app, to go on over the mobile network, and
 * what was answered (NetworkConfirmHelper).
 */
public class NetworkPromptState {
    public static boolean firstPrompt = true;
    public static boolean mobileAllowed;
}
