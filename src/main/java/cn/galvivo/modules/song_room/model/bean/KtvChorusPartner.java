/*
 * Profile entry for a chorus partner with id, icon, name, description, follow state, VIP flag and
 * pendant path.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvChorusPartner {
    public int id;
    public String icon;
    public String name;
    public String desc;
    public int follow_state;//1:取消关注,0:关注
    public int vip;//0 非vip；1：vip
    public String pendant_path;
}
