/*
 * Status update for a user in a room: user and receiver ids, an option telling whether to keep,
 * delete or update, the user's tags, and role info with a title, privileges and a description.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvUserStatusUpdateInfo {
    public String user_id;
    public String receiveId;
    public int option;//常数，0表示不动；1表示删除， 2表示更新
    public List<String> tags;//用户标签
    public RelationUpdateInfo info;


    public static class RelationUpdateInfo{

        public String title; //角色字串(如：管理员)
        public List<String> privileges; //有无禁言踢人权限 rooms:有管理权功能,everyone:观察者
        public String desc; //更细的角色描述
    }
}
