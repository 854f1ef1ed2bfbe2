/*
 * Payload sent when a chorus ends: the song id, the user involved, and a gift with id, price, name
 * and two icon fields.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvChorusEndBean {
    public int song_id;
    public User user;
    public Gift gift;

    public static class Gift {
        public int gift_id;
        public int price;
        public String name;
        public String icon;
        public String icon_2;
    }
}
