/*
 * Dialog-style screen that shows a message, falling back to "发布成功！" when no text is given. It can
 * carry a route passed as a JSON string. Tapping the root layout closes it, and tapping
 * goNextLayout runs goNext. dismissHandler closes it on its own after 6 seconds. goNext sends a
 * logged-in user either to the route or to their own user detail page, and sends anyone else to
 * login.
 */
package cn.galvivo.modules.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.DialogActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowContentDialogActivity extends DialogActivity {

    /**
     * Stays null when the "route" extra is missing or cannot be parsed; goNext then falls back to
     * the user's own detail page.
     */
    public JSONObject routeJson;

    /**
     * Delayed-close handler. The finishing and destroyed checks skip finish() when the user has
     * already closed the dialog or it is going away.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroyed() && !isFinishing()) {
                finish();
            }
        }
    };

    /**
     * Launches this dialog with the route and text extras that onCreate reads.
     */
    public static void showActivity(Context context, String route, String text) {
        Intent intent = new Intent(context, ShowContentDialogActivity.class);
        intent.putExtra("route", route);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    public RelativeLayout rootLayout;
    public RelativeLayout goNextLayout;
    public TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dialog);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        goNextLayout = findViewById(R.id.goNextLayout);
        messageView = findViewById(R.id.messageView);

        Intent intent = getIntent();
        String route = intent.getStringExtra("route");
        String text = intent.getStringExtra("text");

        if (CollectionUtil.hasText(text)) {
            messageView.setText(text);
        } else {
            messageView.setText("发布成功！");
        }

        if (CollectionUtil.hasText(route)) {
            try {
                // A malformed route is only logged, which leaves routeJson null.
                routeJson = new JSONObject(route);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        goNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                goNext();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        //6秒后自动关闭
        dismissHandler.sendMessageDelayed(Message.obtain(), 6 * 1000);
    }

    public void goNext(){
        if (ServerHandler.isLoggedIn()) {
            if (routeJson == null) {
                Integer userId = ServerHandler.getCurrentUserId();
                // With no current user id nothing is opened, but the dialog still finishes below.
                if (userId != null) {
                    startActivity(new Intent(this, NewUserDetailActivity.class).putExtra("user_id", userId));
                }
            } else {
                UnifyJumpHandler.INS.jump(this, routeJson, true);
            }

            finish();
        } else {
            // A user who is not logged in is sent to login, and this dialog is not finished.
            RegisterAndLoginActivity.showActivity(this, true, false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-close message so it cannot fire after the activity is destroyed.
        dismissHandler.removeCallbacksAndMessages(null);
    }
}
