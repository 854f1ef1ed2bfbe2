package playback;

/**
 * What a video page is told when the user answers a prompt before an action (NetworkConfirmHelper's
 * mobile network prompt before "make_as"): the action's name, confirmed or cancelled.
 */
public interface VideoActionCallback {
    void onConfirm(String action);

    void onCancel(String action);
}
