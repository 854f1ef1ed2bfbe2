package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A group announcement to publish (POST /v1/group/{group_id}/announce_create): its title, text, the
 * upload keys of its photos and their storage.
 */
public class GroupAnnounceCreateBean {
    public String title;
    public String desc;
    public List<String> images;
    public String storage;
}
