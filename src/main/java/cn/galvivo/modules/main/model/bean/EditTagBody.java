package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The user's picked tag ids, sent to POST /v2/user/edit_tags.
 */
public class EditTagBody {
    public List<String> tag_ids;
}
