package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The tags a user can pick from (GET /v3/user/tag_list); select marks the ones picked on screen.
 */
public class UserTagsBody {
    public List<Tag> tags;

    public static class Tag {
        public String id;
        public String name;
        public boolean select;
    }
}
