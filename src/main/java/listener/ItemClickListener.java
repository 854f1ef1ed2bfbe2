package listener;

/**
 * A picked row of a list: the list's type and the row's id and name. No file holds it: written
 * from JiraDataAdapter, which reports its rows' clicks, and JiraReportActivity, which listens.
 */
public interface ItemClickListener {
    void onItemClick(int type, String id, String name);
}
