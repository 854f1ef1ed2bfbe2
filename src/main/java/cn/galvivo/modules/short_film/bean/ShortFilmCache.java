/*
 * Bundles a project id, place, project name and topic id with the short film's ShortFilmJSONBean.
 */
package cn.galvivo.modules.short_film.bean;

public class ShortFilmCache {

    public String projectId;
    public String place;
    public String projectName;
    public String topicId;
    public ShortFilmJSONBean mShortFilmJSON;

}
