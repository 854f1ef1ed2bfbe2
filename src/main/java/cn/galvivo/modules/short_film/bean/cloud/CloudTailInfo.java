/*
 * Closing credits: project name, user list, and star and author names in two languages.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.List;

public class CloudTailInfo {
    public String project_name;
    public List<CloudTailUser> users;
    public String star_zh;
    public String star_en;
    public String author_zh;
    public String author_en;
}
