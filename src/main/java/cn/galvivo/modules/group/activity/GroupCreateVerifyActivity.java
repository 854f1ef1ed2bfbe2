/*
 * Shows the result screen after a group application is sent, with the title and description taken
 * from the GroupCreateResponse passed as "data". The isCreate extra, set only by the four-argument
 * launcher, picks which analytics event ids are logged when the screen opens and on each click.
 * The top-bar right button and the hint text both open PostAndGroupActivity for the current user;
 * only the right button also closes this screen.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.group.model.bean.GroupCreateResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.view.TopBar;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import navigation.PushJumpHandler;
import analytics2.StatUtil;

/**
 * 提交申请成功
 */

public class GroupCreateVerifyActivity extends BaseActivity {
    /**
     * Set from the "isCreate" extra in onCreate; the three-argument showActivity does not set it,
     * so it stays false there.
     */
    public boolean isCreate = false; //是否为创建兴趣圈流程

    public static void showActivity(Context context, GroupCreateResponse response, boolean hasAnimation) {
        Intent intent = new Intent(context, GroupCreateVerifyActivity.class);
        intent.putExtra("data", response);
        PushJumpHandler.startActivity(context, intent, hasAnimation);
    }

    /**
     * Also logs an event at launch time, in addition to the event onCreate logs when the screen
     * opens.
     */
    public static void showActivity(Context context, GroupCreateResponse response, boolean hasAnimation, boolean isCreate) {
        Intent intent = new Intent(context, GroupCreateVerifyActivity.class);
        intent.putExtra("data", response);
        intent.putExtra("isCreate",isCreate);
        PushJumpHandler.startActivity(context, intent, hasAnimation);
        StatUtil.onEvent(53702012);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558563);

        final GroupCreateResponse response = getIntent().getParcelableExtra("data");
        // Finishes before any view is filled in when no response was passed.
        if (response == null) {
            finish();
            return;
        }

        isCreate = getIntent().getBooleanExtra("isCreate",false);

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(response.title);
        TextView descText = findViewById(R.id.tv_desc);
        descText.setText(response.desc);
        TextView hintText = findViewById(2131369828);

        TopBar topBar = findViewById(2131368652);
        View rightBtn = topBar.getRightBtn();
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Finishes this screen before opening the list, so pressing back from the list
                // does not return here.
                finish();

                PostAndGroupActivity.showActivity(GroupCreateVerifyActivity.this.activity, false, ServerHandler.getCurrentUserId());
                if (isCreate) {
                    StatUtil.onEvent(53702035);
                }else {
                    StatUtil.onEvent(53702013);
                }
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Unlike the right button, this opens the list without finishing, so back returns to this
        // screen.
        hintText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                PostAndGroupActivity.showActivity(GroupCreateVerifyActivity.this.activity, false, ServerHandler.getCurrentUserId());
                if (isCreate) {
                    StatUtil.onEvent(53702036);
                } else {
                    StatUtil.onEvent(53702014);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // One screen-view event per open, chosen by the same flag as the click events.
        if (isCreate) {
            StatUtil.onEvent(53702034);
        }else {
            StatUtil.onEvent(53702012);
        }
    }
}
