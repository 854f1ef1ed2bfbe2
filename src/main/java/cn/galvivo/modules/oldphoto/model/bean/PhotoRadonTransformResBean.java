/*
 * Carries a fixed photo's path and URL as two public strings.
 */
package cn.galvivo.modules.oldphoto.model.bean;

public class PhotoRadonTransformResBean {
    public String fix_photo_path;
    public String fix_photo_url;
}
