package cn.galvivo.ormlite.model;

/**
 * The honour label of a feed item ("honour_label"), parsed by ServerHandler.parseQuanDataV5.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class LabelBean implements java.io.Serializable {
    private String image_url;
    /** The label picture's size in dp (the feeds size the picture by it). */
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImage_url() {
        return image_url;
    }
}
