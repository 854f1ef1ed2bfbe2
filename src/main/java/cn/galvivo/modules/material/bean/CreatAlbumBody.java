/*
 * Plain holder of two public strings, name and group_id.
 */
package cn.galvivo.modules.material.bean;

public class CreatAlbumBody {
    public String name;
    public String group_id;
}
