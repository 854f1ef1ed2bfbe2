package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/**
 * One group of a group list as the server sends it (GroupAdapter's row: its logo and pendant, marks,
 * role, kind and audit state, tags and routes).
 */
public class Group {
    public String group_id;
    public String title;
    public String desc;
    public String logo_url;
    public String group_pendant;
    public String mark_url;
    public String group_active;
    public String group_active_mark;
    /** 1: an interest group (with its audit state while applied for), 2: a class group, 4: a family group. */
    public int kind;
    public int role;
    public int class_role;
    /** The audit state of an applied group: 1 and 5 pending, 2 and 4 refused. */
    public int status;
    public String reason;
    public Integer apply_id;
    public List<String> tag;
    public Map<?, ?> icon_route;
    public Map<?, ?> group_route;
    /** A class group whose managers closed the sharing of works to it (ClassAdapter). */
    public boolean share_forbid;
}
