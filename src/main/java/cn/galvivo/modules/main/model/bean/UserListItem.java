package cn.galvivo.modules.main.model.bean;

import cn.galvivo.bean.FollowAble;

/**
 * One user of a follow / fans list as the server gives it: id, head icon, VIP level, name, gender,
 * summary, intimacy tag, the asker's follow state toward the user, and the seq the next page starts
 * after.
 */
public class UserListItem implements FollowAble {
    public String id;
    public String icon_url;
    public int vip;
    public String name;
    public String gender;
    public String summary;
    public String intimacy;
    public Integer follow_state;
    public String seq;

    @Override
    public Integer getUserId() {
        return Integer.parseInt(id);
    }

    @Override
    public Integer getFollowState() {
        return follow_state;
    }

    @Override
    public void setFollowState(Integer followState) {
        this.follow_state = followState;
    }
}
