/*
 * Carries a single boolean flag, hd, as a BaseBean data holder.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.BaseBean;

public class VideoHDBean implements BaseBean{
    public boolean hd;
}
