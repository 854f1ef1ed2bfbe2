package callback;

/**
 * Closes what a click came from (HireToggleClickListener closes the confirm dialog with it).
 */
public interface DismissCallback {
    void dismiss();
}
