package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.AuthenticationIDCardSuccessEvent;
import cn.galvivo.modules.main.ui.activity.AuthenticationIDCardActivity;
import navigation.PushJumpHandler;

/**
 * The real-name check a place asks for before it goes on (a host going live): the server's note
 * on the user's status (passport_text) and 去认证, which opens the real-name page
 * (AuthenticationIDCardActivity); once the server has taken the user's name and ID this page
 * closes.
 */
public class AuthenticationActivity extends BaseActivity {

    public static void showActivity(Context context, String passportStatus, String passportText, String place) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra("passport_status", passportStatus);
        intent.putExtra("passport_text", passportText);
        intent.putExtra("place", place);
        PushJumpHandler.startActivity(context, intent, false);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        String text = getIntent().getStringExtra("passport_text");
        ((TextView) findViewById(R.id.auth_text)).setText(TextUtils.isEmpty(text) ? "请先完成实名认证" : text);
        TextView go = (TextView) findViewById(R.id.auth_go);
        go.setSelected(true);
        go.setOnClickListener(v -> AuthenticationIDCardActivity.showActivity(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthenticated(AuthenticationIDCardSuccessEvent event) {
        finish();
    }
}
