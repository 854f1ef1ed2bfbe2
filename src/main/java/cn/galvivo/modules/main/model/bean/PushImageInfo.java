package cn.galvivo.modules.main.model.bean;

import java.util.Map;

/**
 * A pushed picture (PushImageDialog): the image, its size (the dialog keeps its height over width)
 * and the route a tap on it opens.
 */
public class PushImageInfo {
    public String image_url;
    public int image_width;
    public int image_height;
    public Map route;

    public String getImage_url() {
        return image_url;
    }

    public int getImage_width() {
        return image_width;
    }

    public int getImage_height() {
        return image_height;
    }

    public Map getRoute() {
        return route;
    }
}
