/*
 * Opens when a push notification is tapped, shows no UI, and finishes within onCreate. It takes a
 * payload string from the launching intent, then either hands it to PushJumpHandler, when
 * ActivityManagerUtils.isFromStart() is true, or starts StartActivity with the payload and an
 * isPushStart flag. It then reads channel and push_id from the payload as JSON and reports two
 * stats. extractPushContent tries three sources in turn: the custom_content extra, the action
 * query parameter of the data URI, and all extras when they carry a route and the OPPO_PUSH
 * push_type.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.galvivo.util.LogUtil;
import cn.galvivo.util.StatReporter;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import navigation.PushJumpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleGeTuiPushActivity extends Activity {

    /**
     * Keys and markers read from incoming push intents; PUSH_KEY names the extra compared with
     * OPPO_PUSH.
     */
    public static final String KEY_CUSTOM_CONTENT = "custom_content";
    public static final String XIAOMI_PUSH = "xiaomi_offline";
    public static final String HUAWEI_PUSH = "huawei_offline";
    public static final String HUAWEI_OFFLINE = "huawei_offline";
    public static final String VIVO_PUSH = "vivo_offline";
    public static final String OPPO_PUSH = "oppo_offline";
    public static final String PUSH_KEY = "push_type";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String noticeContent = extractPushContent();

        if (ActivityManagerUtils.isFromStart()) {
            PushJumpHandler.handleArrived(noticeContent, this);
        } else {
            try {
                // StartActivity receives the payload under the same custom_content key this
                // activity reads.
                Intent intent = new Intent(this, StartActivity.class);
                intent.putExtra("custom_content", noticeContent);
                intent.putExtra("isPushStart", true);
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        // Both reports use the same channel and push_id, with 1 and then 2 as the last argument; a
        // payload that is not JSON or lacks either field throws JSONException, which is logged,
        // and finish still runs.
        try {
            JSONObject jsonObject = new JSONObject(noticeContent);
            StatReporter.reportStat(jsonObject.getString("channel"), jsonObject.getString("push_id"),
                1);
            StatReporter.reportStat(jsonObject.getString("channel"), jsonObject.getString("push_id"),
                2);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }


        // Every path reaches finish, so the activity never stays on screen.
        finish();
    }


    /**
     * 取得推送的内容
     */
    public final String extractPushContent() {
        // Source one: a non-empty custom_content extra is returned at once.
        String noticeContent = getIntent().getStringExtra(KEY_CUSTOM_CONTENT);
        LogUtil.log("HandleGeTuiPushActivity", "handleIntent : " + noticeContent);
        if (ValidationUtils.isStringNotEmpty(noticeContent)) {
            return noticeContent;
        }

        //华为
        Uri uri = getIntent().getData();
        if (uri != null) {
            String action = uri.getQueryParameter("action");
            if (ValidationUtils.isStringNotEmpty(action)) {
                // Each branch returns action, so any non-empty action is returned whichever marker
                // it contains.
                if (action.contains(HUAWEI_OFFLINE)) {
                    return action;
                } else if (action.contains(VIVO_PUSH)) {
                    return action;
                } else if (action.contains(XIAOMI_PUSH)) {
                    return action;
                }
                return action;
            }
        }

        //oppo
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Source three applies only when the route extra is non-empty; push_type must then
            // equal OPPO_PUSH, otherwise an empty string is returned.
            if (ValidationUtils.isStringNotEmpty(bundle.getString("route"))) {
                Map<String, Object> jsonMap = new HashMap<>();
                Set<String> set = bundle.keySet();
                if (set.contains(PUSH_KEY) && OPPO_PUSH.equals(bundle.getString(PUSH_KEY))) {
                    if (ValidationUtils.isCollectionNotEmpty(set)){

                        Object val;
                        for (String key: set) {
                            val = bundle.get(key);
                            // Null extras are left out of the map, which is returned through its
                            // toString.
                            if (val != null) {
                                jsonMap.put(key, val);
                            }
                        }
                    }else{
                        return "";
                    }
                }else {
                    return "";
                }

                return jsonMap.toString();
            }
        }
        // Empty string when no source matched; onCreate still passes it on.
        return "";
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents to the analytics library's push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 此界面不可以返回
    }


    /**
     * 生成模拟推送用的测试 Intent URI
     */

    public static String getIntentStr(){
        // Builds an intent aimed at this activity with a sample custom_content JSON and a custom
        // action; toUri(1), the URI_INTENT_SCHEME flag, returns it as an intent: URI string.
        Intent intent = new Intent();
        //调用启动方式. 注意包名要写正确哦
        intent.setPackage("cn.galvivo");
        //组合ComponentName 写明跳转的界面全名
        intent.setComponent(new ComponentName("cn.galvivo",
            "cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity"));
        //传递的参数
        intent.putExtra("custom_content", "{\"a\": \"asdasdasd\",\"b\": \"asdxcer\"}");
        intent.setAction("android.intent.action.oppopush");

        return intent.toUri(1);

    }
}
