package cn.galvivo.modules.im.model.bean;

/**
 * An animated sticker of the chat: its name, its still cover and its gif.
 */
public class FaceMessage {
    private String name;
    private String coverPath;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
