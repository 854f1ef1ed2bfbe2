package cn.galvivo.utilcode.util;

import json.JsonUtil;

/**
 * JSON text to object with the app's shared Gson (json.JsonUtil).
 */
public final class GsonUtils {

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtil.getGson().fromJson(json, type);
    }
}
