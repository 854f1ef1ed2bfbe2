/*
 * Groups a list of MRSpaceMaterialBean with one album_id and desc; the full constructor stores the
 * list reference as given, while the empty one leaves every field at its default.
 */
package cn.galvivo.modules.material.bean;

import java.util.List;

public class MRSpaceMaterialListBean {

    public List<MRSpaceMaterialBean> files;
    public int album_id;
    public String desc;

    public MRSpaceMaterialListBean(List<MRSpaceMaterialBean> files, int album_id, String desc) {
        this.files = files;
        this.album_id = album_id;
        this.desc = desc;
    }

    public MRSpaceMaterialListBean() {
    }
}
