package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Binding a phone number to the account, opened where the server answers that the action needs a
 * bound phone (sharing, comments, chat, live). No file holds this screen; its callers only open it
 * through showActivity, so it shows its title bar.
 */
public class BindPhoneActivity extends BaseActivity {

    /** The place that asked for the binding ("comment", "video_share", "chat_detail", ...). */
    public static final String FROM = "from";

    /** Every caller passes false as the third argument; nothing tells what true would change. */
    public static void showActivity(Context context, String from, boolean flag) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(FROM, from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.bind_phone_title));
    }
}
