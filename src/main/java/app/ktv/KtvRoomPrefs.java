/*
 * Stores the current KTV room id in preferences; clearing writes 0 instead of removing the key.
 */
package app.ktv;

import cn.galvivo.util.MyPreference;

public class KtvRoomPrefs {

    public static void setRoomId(int roomId) {
        MyPreference.INSTANCE.setAttributeInt("ktv_room_id", roomId);
    }

    public static void clearRoomId() {
        setRoomId(0);
    }

}
