package cn.galvivo.ormlite.model;

/**
 * The honour label of a feed item ("honour_label"), parsed by ServerHandler.parseQuanDataV5.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class LabelBean implements java.io.Serializable {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
