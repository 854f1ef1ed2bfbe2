/*
 * Token data with a limit and an expiry; toString renders it through JsonUtil.toJson.
 */
package cn.galvivo.modules.song_room.model.bean;

import json.JsonUtil;

public class SpeechRecogToken {

    public String token;
    public int limit;
    public long expire;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
