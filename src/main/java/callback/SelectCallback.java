package callback;

/**
 * Told which member was picked from a list (the group member list's mention picker): the member's
 * name and user id. No file holds this interface: written from GroupMemberListActivity and
 * GroupMemberListAdapter, which set and call it.
 */
public interface SelectCallback {
    void onSelect(String name, String id);
}
