/*
 * Holds a speech recognition result as a header of status fields and a payload of result text and
 * an integer duration; toString serializes the whole object through JsonUtil.
 */
package cn.galvivo.modules.song_room.model.bean;

import json.JsonUtil;

public class SpeechRecogResult {

    public Header header;

    public Payload payload;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static class Header {
        public String namespace;
        public String name;
        public String status_text;
        public String message_id;
        public String task_id;
        public int status;
    }

    public static class Payload {
        public String result;
        public int duration;
    }
}
