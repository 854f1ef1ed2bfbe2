package listener;

/**
 * A picked row of a list: the list's type and the row's id and name.
 */
public interface ItemClickListener {
    void onItemClick(int type, String id, String name);
}
