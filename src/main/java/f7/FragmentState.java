package f7;

/**
 * Told of a user's new follow state after FollowTextClickListener changed it (no file holds this
 * type; written from that call: the user's id, then the state).
 */
public interface FragmentState {
    void call(Integer userId, Integer followState);
}
