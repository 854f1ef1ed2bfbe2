/*
 * Holds a scripted question-and-answer message addressed to a receiver and fills itself from JSON
 * in parse. Three top-level strings are copied across. Each object in the qaList array becomes a
 * QAItem holding a question, two answers and two matching IM strings.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.util.LogUtil;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateMsg {

    /**
     * 收件人id
     */
    public String receiveid;
    /**
     * 主播头像
     */
    public String logoUrl;
    /**
     * 时间广播栏显示时间
     */
    public String showTime;
    /**
     * 问题和对应回答
     */
    public List<CommunicateMsg.QAItem> qaList;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        receiveid = json.optString("receiveid");
        logoUrl = json.optString("logoUrl");
        showTime = json.optString("showTime");
        JSONArray array = json.optJSONArray("qaList");
        // qaList is created only when the array exists and is non-empty. A fresh instance
        // therefore keeps a null list when qaList is missing or empty.
        if (array != null && array.length() > 0) {
            qaList = new ArrayList<CommunicateMsg.QAItem>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an element that is not an object; the catch logs it and
                // the loop moves on. For example, [{...}, 5, {...}] yields a two-item list.
                try {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        CommunicateMsg.QAItem qaItem = new CommunicateMsg.QAItem();
                        qaItem.question = obj.optString("question");
                        qaItem.answerOne = obj.optString("answerOne");
                        qaItem.answerTwo = obj.optString("answerTwo");
                        qaItem.IMOne = obj.optString("IMOne");
                        qaItem.IMTwo = obj.optString("IMTwo");
                        qaList.add(qaItem);
                    }
                } catch (JSONException e) {
                    LogUtil.error(e);
                }
            }
        }
    }

    public static class QAItem {

        public String question;
        public String answerOne;
        public String answerTwo;
        public String IMOne;
        public String IMTwo;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

}
