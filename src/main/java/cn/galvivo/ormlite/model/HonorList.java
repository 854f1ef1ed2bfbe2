package cn.galvivo.ormlite.model;

/**
 * One medal of a video ("honor_list"), parsed by ServerHandler.parseVideo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class HonorList implements java.io.Serializable {
    // The honour rows (HonorListAdapter, HonorDialogAdapter)
    private String image_url;
    private String desc;

    public String getImage_url() {
        return image_url;
    }

    public String getDesc() {
        return desc;
    }
}
