/*
 * Plain holder for the hd and fhd flags plus the vip and show_pop values.
 */
package cn.galvivo.modules.album_new.model.bean;

public class PhotoVideoHDBean {
    public boolean hd;
    public boolean fhd;
    public int vip;
    public int show_pop;
}
