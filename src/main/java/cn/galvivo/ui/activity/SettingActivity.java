package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import api.ApiClient;
import app.tools.UpgradeManager;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.activity.CommonSetActivity;
import cn.galvivo.module_reportbug.activity.JiraReportActivity;
import cn.galvivo.modules.main.ui.activity.SystemPermissionsActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's settings (设置), opened for a result that only makes the profile recount. It shows its
 * title bar, the push settings (PushNewsSettingActivity), the general settings (CommonSetActivity),
 * the app's permissions (SystemPermissionsActivity), the update check (UpgradeManager), the bug
 * report (JiraReportActivity, which no other screen opens) and, for a signed-in user, the sign-out
 * button.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_setting));
        findViewById(R.id.push_setting).setOnClickListener(
                v -> startActivity(new Intent(this, PushNewsSettingActivity.class)));
        findViewById(R.id.common_setting).setOnClickListener(v -> CommonSetActivity.showActivity(this, false));
        findViewById(R.id.permission_setting).setOnClickListener(
                v -> startActivity(new Intent(this, SystemPermissionsActivity.class)));
        findViewById(R.id.check_update).setOnClickListener(v -> new UpgradeManager(this).checkUpdate());
        findViewById(R.id.report_bug).setOnClickListener(v -> reportBug());
        View logout = findViewById(R.id.logout);
        logout.setVisibility(ServerHandler.isLoggedIn() ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> logout());
    }

    /**
     * 提交Bug: the report screen opens with a screenshot of this page as its first attachment (the
     * image path JiraReportActivity.showActivity takes).
     */
    private void reportBug() {
        View root = getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String path = new File(getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        ImageUtil.INS.saveBitmapToFile(shot, path, 90);
        JiraReportActivity.showActivity(this, path);
    }

    /**
     * Signs out as the account screens do: the server ends the session (POST /auth/logout); on a
     * body with state 200 the local login goes (ServerHandler.logout2), the screen closes with
     * RESULT_OK and the "logout" LoginEvent is posted. Otherwise the user stays signed in.
     */
    private void logout() {
        final Dialog progressDialog = AppUtil.showProgressDialog(this, getString(R.string.please_wait));
        ApiClient.getInstance().getApiService().logout().enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                AppUtil.safeDismiss(progressDialog);
                BaseResponse<String> body = response.body();
                if (body != null && body.state == 200) {
                    ServerHandler.logout2();
                    setResult(Activity.RESULT_OK);
                    finish();
                    EventBus.getDefault().post(new LoginEvent("logout"));
                } else {
                    ToastUtils2.showShortToast(SettingActivity.this, getString(R.string.logout_failed));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast(SettingActivity.this, getString(R.string.logout_failed));
            }
        });
    }
}
