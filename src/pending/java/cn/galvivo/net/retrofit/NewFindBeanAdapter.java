/*
 * Picks a concrete NewFindBean subclass for a single element from its target_type string and
 * parses the whole element into it with the shared Gson from JsonUtil. Unlike the page adapters,
 * it handles one element at a time and returns null for any unrecognised type.
 */
package cn.galvivo.net.retrofit;

import cn.galvivo.bean.FindBannerBean;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindGroupBean;
import cn.galvivo.bean.FindTalentBean;
import cn.galvivo.bean.FindTopicBean;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import json.JsonUtil;

import java.lang.reflect.Type;

public class NewFindBeanAdapter implements JsonDeserializer<NewFindBean> {

    @Override
    public NewFindBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing target_type makes get return null and getAsString throw, so every element must
        // carry one.
        String targetType = jsonObject.get("target_type").getAsString();

        Gson gson = JsonUtil.getGson();
        // Matches are exact and case-sensitive, with the literal placed first so that equals is
        // called on a non-null string.
        if ("banner".equals(targetType)) {
            return gson.fromJson(json, FindBannerBean.class);
        } else if ("talent".equals(targetType)) {
            return gson.fromJson(json, FindTalentBean.class);
        } else if ("groups".equals(targetType)) {
            return gson.fromJson(json, FindGroupBean.class);
        } else if ("content".equals(targetType)) {
            return gson.fromJson(json, FindContentBean.class);
        } else if ("video".equals(targetType)) {
            return gson.fromJson(json, FindVideoBean.class);
        } else if ("topic_content_week_bar".equals(targetType)) {
            return gson.fromJson(json, FindTopicBean.class);
        }
        // Unrecognised types yield null, so callers must handle a null bean; for example,
        // target_type banners falls through to here, because only banner is matched.
        return null;
    }
}
