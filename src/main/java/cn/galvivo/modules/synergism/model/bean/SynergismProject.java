package cn.galvivo.modules.synergism.model.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import cn.galvivo.ormlite.model.User;

/**
 * One cooperation project as its card (SynergismProjectView) shows it, in the project square's
 * lists (FindProjectTabFragment, MyProjectFragment): icon, name, region, unread messages, how many
 * members and the first members' icons; its route opens the project.
 */
public class SynergismProject implements Serializable {
    public int id;
    public String icon_url;
    public String project_name;
    public String region;
    public int msg_num;
    public int user_count;
    public List<User> user_list;
    public Map<?, ?> route;

    @Override
    public String toString() {
        return "SynergismProject{id=" + id + ", project_name='" + project_name + "', user_count=" + user_count + "}";
    }
}
