/*
 * Room permission check response: the common state and message plus the room kind and an untyped
 * route map.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.Map;

public class KtvCheckRoomPermissionBean extends KtvCommonResponse {
    public Data data;

    public static class  Data{
        public String room_kind;
        public Map route;

    }
}
