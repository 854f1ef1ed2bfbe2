/*
 * Wraps a StoryConfig with the story id and name, both held as strings.
 */
package cn.galvivo.modules.story.model.bean;

public class StorySaveConfig {
    public StoryConfig conf;
    public String story_id;
    public String story_name;
}
