/*
 * Shows a chat screen: a ChatView driven by a ChatPresenter fills the container. The left top
 * button closes the screen, and the right one opens ContactActivity for the current user. The view
 * is refreshed on every resume, and activity results are passed to the presenter.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.ChatPresenter;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private ChatView chatView;
    private ChatPresenter chatPresenter;
    private TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViewById(R.id.topBarLeftBtn).setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.topBarRightBtn);
        rightButton.setOnClickListener(this);

        LinearLayout contentWrapper = (LinearLayout) findViewById(R.id.container);
        // The presenter is made first because the view is built around it.
        chatPresenter = new ChatPresenter(this);
        chatView = new ChatView(this, chatPresenter);
        contentWrapper.addView(chatView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topBarLeftBtn) {
            finish();
        } else if(v == rightButton) {
            User user = ApiHandler.getCurrentUser();
            // Without a current user, the right button does nothing.
            if (user != null) {
                Intent intent = new Intent(MessageActivity.this, ContactActivity.class);
                // ContactActivity gets the user's server id under "byUserId" and the title string
                // under "topTitle".
                intent.putExtra("byUserId", user.getIdInServer());
                intent.putExtra("topTitle", getString(R.string.to_chat));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatView != null) {
            // Also runs right after onCreate, so the first display is refreshed as well.
            chatView.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatPresenter != null) {
            chatPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
