package live.ktv.listener;

/**
 * Told when a chorus partner has been picked from the partner list.
 */
public interface ChorusPartnerListener {
    void onPartnerSelected();
}
