/*
 * Tabs for the song ordering screen, each given by a key and a display description.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvOrderSongTabs {
    public List<OrderSongTab> tabs;

    public static class OrderSongTab{
        public String key;
        public String desc;
    }
}
