package cn.galvivo.bean;

/**
 * Something whose author a follow button acts on: the author's user id and the current follow
 * state (0 not following, 1 following, 2 following each other).
 */
public interface FollowAble {

    Integer getUserId();

    Integer getFollowState();

    void setFollowState(Integer followState);
}
