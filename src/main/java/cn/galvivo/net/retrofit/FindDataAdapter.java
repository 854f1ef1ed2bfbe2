/*
 * Turns a page JSON object into a FindPageEntityV3. It walks the items array and picks a concrete
 * bean class for each element from that element's target_type string. Each element is parsed with
 * the shared Gson from JsonUtil, not with the deserialization context. The resulting beans are
 * collected in arrival order into one NewFindBean list, which is set on a new entity. Elements
 * whose target_type matches none of the known strings are dropped without error.
 */
package cn.galvivo.net.retrofit;

import cn.galvivo.bean.FindBannerBeanV3;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindGroupBeanV3;
import cn.galvivo.bean.FindIconBean;
import cn.galvivo.bean.FindPageEntityV3;
import cn.galvivo.bean.FindTopicBeanV3;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.FindWonderfulActivityBean;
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

public class FindDataAdapter implements JsonDeserializer<FindPageEntityV3> {


    @Override
    public FindPageEntityV3 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The root must be an object with an items array; if items is absent, get returns null and
        // the chained call throws, so the whole page fails instead of yielding an empty list.
        JsonArray items = jsonObject.get("items").getAsJsonArray();

        FindPageEntityV3 tmpData = new FindPageEntityV3();
        Gson gson = JsonUtil.getGson();
        List<NewFindBean> items0 = new ArrayList<>();
        for (JsonElement childElement : items) {
            JsonObject asJsonObject = childElement.getAsJsonObject();
            // Each element must carry a string target_type, and the comparisons below are exact,
            // case-sensitive matches. For example, items typed banners, unknown and video produce
            // a two-entry list: a FindBannerBeanV3, then a FindVideoBean.
            String targetType = asJsonObject.get("target_type").getAsString();
            if ("banners".equals(targetType)) {
                FindBannerBeanV3 bean = gson.fromJson(childElement, FindBannerBeanV3.class);
                items0.add(bean);
            } else if ("new_icons".equals(targetType)) {
                FindIconBean iconBean = gson.fromJson(childElement, FindIconBean.class);
                items0.add(iconBean);
            } else if ("content".equals(targetType)) {
                FindContentBean contentBean = gson.fromJson(childElement, FindContentBean.class);
                items0.add(contentBean);
            } else if ("video".equals(targetType)) {
                FindVideoBean videoBean = gson.fromJson(childElement, FindVideoBean.class);
                items0.add(videoBean);
            } else if ("topic_list".equals(targetType)) {
                FindTopicBeanV3 topicBean = gson.fromJson(childElement, FindTopicBeanV3.class);
                items0.add(topicBean);
            } else if ("hot_groups".equals(targetType)) {
                FindGroupBeanV3 moreGroupBean = gson.fromJson(childElement, FindGroupBeanV3.class);
                items0.add(moreGroupBean);
            } else if ("my_groups".equals(targetType)) {
                FindGroupBeanV3 groupBean = gson.fromJson(childElement, FindGroupBeanV3.class);
                items0.add(groupBean);
            } else if ("wonderful_activity".equals(targetType)) {
                FindWonderfulActivityBean festivalBean = gson.fromJson(childElement, FindWonderfulActivityBean.class);
                items0.add(festivalBean);
            }
        }
        // An empty or wholly unrecognised items array still yields an entity with an empty,
        // non-null list.
        tmpData.setData(items0);
        return tmpData;
    }
}
