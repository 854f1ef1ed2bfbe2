package cn.galvivo.server.bean.film;

import cn.galvivo.server.bean.film.parent.CommonRefer;

/**
 * A photo of the user's studio that a new album photo is made from (PhotoUtil.PhotoLoadTask hands
 * it to the Photo it makes; PhotoFactory.toStudioPhoto makes one from a stored Photo): its code,
 * creation time, photo file and thumbnail (logo) file.
 */
public class StudioPhoto extends CommonRefer {
    private static final long serialVersionUID = 1L;

    private String code;
    private String createTime;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
