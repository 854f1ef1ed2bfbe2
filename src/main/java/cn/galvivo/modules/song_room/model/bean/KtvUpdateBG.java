/*
 * Background update for a user: the user id as a string and the new photos, using ConnectBG's
 * Photo type.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvUpdateBG {
    public String user_id;
    public List<ConnectBG.Photo> photos;
}
