/*
 * Result of a user search, a plain list of User entries.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvUserSearchList {
    public List<User> users;
}
