/*
 * A page that recommends linking WeChat. It shows a BindWXDialogBean's title, description and user
 * info over a background that closes the page when tapped. Tapping the close icon hides the panel
 * and starts WeChat login. afterWeiXinLogin turns the login result into a BindWXRequest for
 * BindWXManager. Each manager callback finishes the page except a failed merge. onCreate must call
 * initData before initView and showBindInfo, because showBindInfo reads both dialogBean and the
 * views.
 */
package cn.galvivo.modules.bind_account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.bind_account.bean.BindWXDialogBean;
import cn.galvivo.modules.bind_account.bean.BindWXRequest;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;

import analytics2.StatUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import cn.galvivo.R;

import callback.LoginCallback;

import app.util2.JsonUtils;

import wechat.WeChatLogin;

@Route(path = "/main/RecommendBindWXActivity")
public class RecommendBindWXActivity extends BaseActivity implements LoginCallback {
    public FrameLayout backgroundLayout;
    public LinearLayout panelLayout;
    public TextView titleView;
    public TextView descView;
    public HeadIconView headIconView;
    public TextView nameView;
    public TextView phoneView;
    public ImageView closeButton;
    public String place;
    public BindWXDialogBean dialogBean;
    public BindWXManager bindManager;
    public CustomProgressDialog progressDialog;

    /**
     * Passes the bean as a parcelable under "BindWX". initData also accepts the same bean as a
     * JSON string in "data".
     */
    public static void showActivity(Context context, BindWXDialogBean bindBean) {
        Intent intent = new Intent(context, RecommendBindWXActivity.class);
        intent.putExtra("BindWX", bindBean);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarLightMode(this, false);
        setContentView(R.layout.activity_recommend_bind_wx);
        initData();
        initView();
        showBindInfo();
    }

    /**
     * A non-empty "data" string wins over the parcelable extra. One of the two must yield a bean,
     * because place is read from it right away.
     */
    public final void initData() {
        String data = getIntent().getStringExtra("data");
        if (data == null || data.length() == 0) {
            dialogBean = getIntent().getParcelableExtra("BindWX");
        } else {
            dialogBean = JsonUtils.parseObject(data, BindWXDialogBean.class);
        }
        place = dialogBean.place;

        // Each callback finishes the page unless it is already finishing or destroyed. A failed
        // merge does not finish it, so the user can retry from the confirm dialog.
        bindManager = new BindWXManager(this, new BindWXManager.BindWXListener() {

            @Override
            public void onBindDone() {
                if (!RecommendBindWXActivity.this.isFinishing() && !RecommendBindWXActivity.this.isDestroyed()) {
                    finish();
                }
            }

            @Override
            public void onMergeResult(boolean success) {
                if (success) {
                    if (!RecommendBindWXActivity.this.isFinishing() && !RecommendBindWXActivity.this.isDestroyed()) {
                        finish();
                    }
                }
            }

            @Override
            public void onExit() {
                if (!RecommendBindWXActivity.this.isFinishing() && !RecommendBindWXActivity.this.isDestroyed()) {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                if (!RecommendBindWXActivity.this.isFinishing() && !RecommendBindWXActivity.this.isDestroyed()) {
                    finish();
                }
            }
        });
    }

    public final void initView() {
        backgroundLayout = findViewById(R.id.fl_bind_wx_container);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RecommendBindWXActivity.this.isFinishing() && !RecommendBindWXActivity.this.isDestroyed()) {
                    finish();
                }
            }
        });
        panelLayout = findViewById(R.id.ll_bind_content);
        // Consume touches so taps on the panel don't reach the background and close the page
        panelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_question);
        headIconView = findViewById(R.id.hiv_head_icon);
        nameView = findViewById(R.id.tv_name);
        phoneView = findViewById(R.id.tv_phone_number);

        closeButton = findViewById(R.id.iv_close_dialog);
        // This does not close the page: it reports an event, hides the panel and starts WeChat
        // login.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53005004);
                panelLayout.setVisibility(View.GONE);
                beginWeiXinLogin();
            }
        });

        StatUtil.onEvent(53005003);
    }

    public final void showBindInfo() {
        titleView.setText(dialogBean.title);
        descView.setText(dialogBean.desc);
        // user.id is a string and must parse as a decimal integer, or parseInt throws and onCreate
        // fails.
        headIconView.setUserIcon(Integer.parseInt(dialogBean.user.id), dialogBean.user.icon_url, 0);
        nameView.setText(dialogBean.user.name);
        phoneView.setText(dialogBean.user.phone);
    }

    @Override
    public void afterQQLogin(String access_token, String openid, String name) {
    }

    public void afterWeiBoLogin(String access_token, String name, String location, String icon, String gender) {
    }

    /**
     * The place comes from the bean and the platform is fixed to "weixin". The manager keeps this
     * request for the later phone-verification step.
     */
    @Override
    public void afterWeiXinLogin(String access_token, String code, String unionid) {
        panelLayout.setVisibility(View.GONE);
        BindWXRequest request = new BindWXRequest();
        request.code = code;
        request.place = place;
        request.union_id = unionid;
        request.platform = "weixin";
        request.access_token = access_token;
        bindManager.requestBind(request);
    }

    /**
     * Cancelled and failed logins are ignored. The panel is already hidden, so only the background
     * remains, and tapping it finishes the page.
     */
    @Override
    public void onCancel(String s) {
    }

    @Override
    public void onFail(String s) {
    }

    /**
     * Nothing else dismisses the progress dialog, so a delayed task closes it after 5000 ms
     * whether or not WeChat has returned.
     */
    public final void beginWeiXinLogin() {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.jump_to_wechat));
        WeChatLogin.getInstance().login(this, this);

        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(progressDialog);
            }
        }, 5000);
    }
}
