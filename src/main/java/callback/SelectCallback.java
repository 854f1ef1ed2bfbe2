package callback;

/**
 * Told which member was picked from a list (the group member list's mention picker): the member's
 * name and user id.
 */
public interface SelectCallback {
    void onSelect(String name, String id);
}
