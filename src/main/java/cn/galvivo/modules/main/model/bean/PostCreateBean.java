package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A help post to publish (POST /postbar/post/create): its title, text, the upload keys of its photos and
 * whether it goes out anonymously.
 */
public class PostCreateBean {
    public String title;
    public String desc;
    public List<String> images;
    public boolean anonymous;
}
