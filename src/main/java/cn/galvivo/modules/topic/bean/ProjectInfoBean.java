/*
 * Serializable project summary with a name, region, user count, user list and a JSON route.
 */
package cn.galvivo.modules.topic.bean;

import cn.galvivo.ormlite.model.User;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ProjectInfoBean implements Serializable {

    public String project_name;
    public int user_count;
    public List<User> user_list;
    public String region;
    public JSONObject route;

}
