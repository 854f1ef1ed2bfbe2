package cn.galvivo.ui.activity.handler.listitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.NewUserDetailActivity;

/**
 * A list row's tap that opens the row's user's page (extra "user_id"), as UserClickSpan does for a
 * name in a text.
 */
public class UserClickListener implements View.OnClickListener {
    private final Context context;
    private final User user;

    public UserClickListener(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, NewUserDetailActivity.class);
        intent.putExtra("user_id", user.getIdInServer());
        context.startActivity(intent);
    }
}
