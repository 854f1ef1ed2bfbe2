package cn.galvivo.bean;

/**
 * The reward ad's code the server gives for a request (/cv_common/csj/reward_config): the
 * placement and scene to load and show, and the load mode (0: load, then show at once).
 */
public class ADCodeBean {
    public String placement_id;
    public String scene_id;
    public int load_mode;

    @Override
    public String toString() {
        return "ADCodeBean{placement_id=" + placement_id + ", scene_id=" + scene_id + ", load_mode=" + load_mode + "}";
    }
}
