package cn.galvivo.bean;

import com.google.gson.JsonObject;

/**
 * What a reward ad came to, sent to the server (/cv_common/csj/reward_track): the placement, the
 * state (RewardVideoManager's STATE_*), the ad's info or error, and the page's own parameters.
 */
public class RewardBean {
    public int status;
    public String placement_id;
    public JsonObject extra_info;
    public JsonObject extra_param;

    @Override
    public String toString() {
        return "RewardBean{status=" + status + ", placement_id=" + placement_id + ", extra_info=" + extra_info
                + ", extra_param=" + extra_param + "}";
    }
}
