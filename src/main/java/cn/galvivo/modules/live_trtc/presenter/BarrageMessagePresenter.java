/*
 * Turns one incoming live-room message into a single call on the registered Callback2, chosen by
 * the message's integer "userAction". The JSON "actionParam" is read differently per action: as
 * raw text for system messages, or parsed as JSON for joins, text, gifts and system beans. Text
 * actions get their tag list from parseTags, which accepts a "tags" array or a single nonzero
 * "tag" number. The callback field is the only shared state: it is set by the constructor, cleared
 * by detach, and checked before every parse.
 */
package cn.galvivo.modules.live_trtc.presenter;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BarrageBean;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import json.JsonUtil;
import presenter.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrageMessagePresenter extends BasePresenter2 {

    public final String TAG = BarrageMessagePresenter.class.getSimpleName();
    /**
     * Set to null by detach; parseBarrageData returns before reading the message whenever it is
     * null.
     */
    public Callback2 callback;

    public BarrageMessagePresenter(Callback2 view) {
        this.callback = view;
    }

    /**
     * After this call, incoming messages are dropped because parseBarrageData returns at once.
     */
    public void detach() {
        callback = null;
    }

    /**
     * Each handled userAction calls exactly one of these methods; an unknown userAction calls
     * none.
     */
    public interface Callback2 {
        void memberJoin(BarrageBean.FromAccount fromAccount, String msg, LiveSystemMsgBean bean);

        void refreshGiftMsg(IMGiftMsg bean, BarrageBean.FromAccount fromAccount);

        void refreshSystemMsg(String msg);

        void refreshSystemMsg(LiveSystemMsgBean bean);

        void refreshText(List<String> tags, String msg, BarrageBean.FromAccount fromAccount);
    }


    public void parseBarrageData(JSONObject json, BarrageBean.FromAccount fromAccount) {
        LogUtil.info(TAG, "parseBarrageData,json=" + json + ",fromAccount=" + fromAccount);
        try {
            if (callback == null) {
                return;
            }
            // A missing "userAction" or "actionParam" throws JSONException, which the empty catch
            // below absorbs, so that message produces no callback.
            int userAction = json.getInt("userAction");
            String actionParam = json.getString("actionParam");
            switch (userAction) {
                case 1: {
                    //成员加入
                    String join_msg = null;
                    LiveSystemMsgBean liveSystemMsgBean = null;
                    // With an empty actionParam nothing is parsed, so join_msg stays null and the
                    // name-based fallback below is used.
                    if (ValidationUtils.isStringNotEmpty(actionParam)) {
                        JSONObject jsonObject = new JSONObject(actionParam);
                        join_msg = jsonObject.optString("text");
                        // The bean is mapped from the whole actionParam object, but only when it
                        // has a "list" key; otherwise memberJoin receives null.
                        if (jsonObject.has("list")) {
                            liveSystemMsgBean = JsonUtil.parseObject(jsonObject, LiveSystemMsgBean.class);
                        }
                    }
                    // optString gives "" for a missing "text", so both a missing and an empty text
                    // fall back to the sender's name followed by the fixed join phrase.
                    if (!ValidationUtils.isStringNotEmpty(join_msg)) {
                        join_msg = fromAccount.name + "加入直播间";
                    }
                    callback.memberJoin(fromAccount, join_msg, liveSystemMsgBean);
                    break;
                }
                case 3:
                case 10003: { //文字
                    String text2 = null;
                    JSONObject jsonObject2 = null;
                    if (ValidationUtils.isStringNotEmpty(actionParam)) {
                        jsonObject2 = new JSONObject(actionParam);
                        text2 = jsonObject2.optString("text");
                    }
                    // parseTags(null) returns null, so an empty actionParam passes null tags to
                    // refreshText.
                    List<String> tags2 = parseTags(jsonObject2);
                    if (!ValidationUtils.isStringNotEmpty(text2)) {
                        // A missing or empty text is replaced by an app string resource looked up
                        // by id.
                        text2 = MyApplication.getToString(2131887271);
                    }
                    callback.refreshText(tags2, text2, fromAccount);
                    break;
                }
                case 2074: {    //礼物
                    // actionParam must be a JSON object here; an empty or non-JSON value throws
                    // JSONException and the gift is dropped.
                    JSONObject giftParams = new JSONObject(actionParam);
                    IMGiftMsg bean = new IMGiftMsg();
                    bean.parse(giftParams);
                    callback.refreshGiftMsg(bean, fromAccount);
                    break;
                }
                case 4:
                case 10004: { //系统消息，参数为空时用默认文案
                    // Unlike the JSON cases, actionParam is passed on as raw display text, not
                    // parsed.
                    String send_flower3 = ValidationUtils.isStringEmpty(actionParam)
                            ? MyApplication.getToString(2131887277) : actionParam;
                    callback.refreshSystemMsg(send_flower3);
                    break;
                }
                case 5:
                case 10005: { //系统消息，参数为空时用默认文案
                    String send_flower4 = ValidationUtils.isStringEmpty(actionParam)
                            ? MyApplication.getToString(2131887276) : actionParam;
                    callback.refreshSystemMsg(send_flower4);
                    break;
                }
                case 2083: {
                    // The whole actionParam object is mapped onto the bean, with no "list" check
                    // as in the join case.
                    LiveSystemMsgBean bean2 = JsonUtil.parseObject(new JSONObject(actionParam), LiveSystemMsgBean.class);
                    callback.refreshSystemMsg(bean2);
                    break;
                }
                case 2077: {
                    JSONObject jsonObject6 = new JSONObject(actionParam);
                    // There is no fallback text here, so a missing "text" reaches refreshText as
                    // "".
                    callback.refreshText(parseTags(jsonObject6), jsonObject6.optString("text"), fromAccount);
                    break;
                }
                case 10001: {
                    // Same join handling as case 1, except that actionParam is always parsed, so
                    // an empty value throws and the join is dropped.
                    JSONObject jsonObject2 = new JSONObject(actionParam);
                    String join_msg = jsonObject2.optString("text");
                    LiveSystemMsgBean liveSystemMsgBean = null;
                    if (jsonObject2.has("list"))
                        liveSystemMsgBean = JsonUtil.parseObject(jsonObject2, LiveSystemMsgBean.class);
                    String zip_url = jsonObject2.optString("zip_url");
                    String img_url = jsonObject2.optString("text_bg_url");
                    if (!ValidationUtils.isStringNotEmpty(join_msg))
                        join_msg = fromAccount.name + "加入直播间";
                    callback.memberJoin(fromAccount, join_msg, liveSystemMsgBean);
                    break;
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns the tags of a text message, or null. A "tags" array wins: {"tags":["a","b"]} gives
     * ["a","b"]. Otherwise a nonzero "tag" number becomes a one-element list: {"tag":5} gives
     * ["5"]. Since optInt returns 0 when "tag" is absent, {} and {"tag":0} both give null, as does
     * a null object.
     */
    public final List<String> parseTags(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optJSONArray returns null when "tags" is missing or not an array, which sends
            // control to the "tag" branch.
            JSONArray jsonArray = jsonObject.optJSONArray("tags");
            if (jsonArray != null) {
                String tags = jsonArray.toString();
                // The array is serialized back to text so that JsonUtil can map its elements to
                // Strings.
                List<String> list = JsonUtil.parseList(tags, String.class);
                return list;
            } else {
                int tag = jsonObject.optInt("tag");
                if (tag != 0) {
                    List<String> tags = new ArrayList<>();
                    tags.add(tag + "");
                    return tags;
                }
            }
        }
        return null;
    }

}
