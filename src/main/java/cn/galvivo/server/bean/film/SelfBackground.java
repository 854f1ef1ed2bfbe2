package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** A background the user chose: its type ("video" or an image) and its file. */
public class SelfBackground implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String path;

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
