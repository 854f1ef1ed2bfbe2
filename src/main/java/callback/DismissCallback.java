package callback;

/**
 * Closes what a click came from (HireToggleClickListener closes the confirm dialog with it). No file
 * holds this interface; written from its callers, which pass {@code dialog::dismiss}.
 */
public interface DismissCallback {
    void dismiss();
}
