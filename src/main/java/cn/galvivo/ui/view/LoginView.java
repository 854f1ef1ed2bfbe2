package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvivo.R;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;

/**
 * What a page that needs a signed-in user shows while nobody is signed in: a line saying so and a
 * button that opens sign-in. The pages show it instead of their content (setVisibility).
 */
public class LoginView extends LinearLayout {

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        findViewById(R.id.login_view_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAndLoginActivity.showActivity(getContext(), true, false);
            }
        });
    }
}
