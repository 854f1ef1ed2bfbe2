/*
 * Parses a location feed page by walking its obs array and turning each element into a
 * LocationContentFeed or a LocationVideoFeed according to its target_type, using the shared Gson
 * from JsonUtil. Recognised beans keep their arrival order and are assigned directly to the
 * entity's public data field; any other target_type is skipped.
 */
package cn.galvivo.net.retrofit;

import cn.galvivo.bean.LocationContentFeed;
import cn.galvivo.bean.LocationFeedEntity;
import cn.galvivo.bean.LocationVideoFeed;
import cn.galvivo.bean.NewFindBean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import json.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationFeedParseAdapter implements JsonDeserializer<LocationFeedEntity> {

    @Override
    public LocationFeedEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The feed list is read from obs, not items; a missing obs makes the chained call throw.
        JsonArray items = jsonObject.get("obs").getAsJsonArray();

        LocationFeedEntity pageEntity = new LocationFeedEntity();
        Gson gson = JsonUtil.getGson();

        List<NewFindBean> data = new ArrayList<>();
        for (JsonElement childElement : items) {
            JsonObject asJsonObject = childElement.getAsJsonObject();
            String targetType = asJsonObject.get("target_type").getAsString();
            if ("content".equals(targetType)) {
                LocationContentFeed contentBean = gson.fromJson(asJsonObject, LocationContentFeed.class);
                data.add(contentBean);
            } else if ("video".equals(targetType)) {
                LocationVideoFeed videoBean = gson.fromJson(asJsonObject, LocationVideoFeed.class);
                data.add(videoBean);
            }
        }
        // data is always a new list, and it is empty when obs holds no content or video elements.
        pageEntity.data = data;
        return pageEntity;
    }
}
