package businessPresenter;

/**
 * Marker for the items that list adapters show (media, live music, chat entries...); it declares
 * no members.
 */
public interface ListItem {
}
