/*
 * Serializable response holding a state, an untyped data map and a message.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.io.Serializable;
import java.util.Map;

public class KtvStopLocal implements Serializable {
    public int state;
    public Map data;
    public String msg;

    @Override
    public String toString() {
        // The output is labelled BaseResponse and puts msg in single quotes, which makes an empty
        // or null message visible in logs.
        return "BaseResponse{" +
                "state=" + state +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }
}
