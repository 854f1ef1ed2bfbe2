/*
 * Hosts a photo-picking fragment in fl_photos, configured from intent extras, and feeds it the
 * media list produced by PhotoUploadManager. The order of steps is fixed: initData reads the
 * extras and registers the load listener, initView creates or reuses the fragment, and
 * requestStoragePermission triggers loadMedia(queryType) once access is granted. When the policy
 * has not been agreed and the channel name contains a specific marker, these steps wait behind a
 * policy dialog. Pressing back posts a DataBundle named "multi_photo_upload" with null items, and
 * onDestroy releases the manager.
 */
package cn.galvivo.modules.year_summary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.data.DataBundle;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.dialog.CustomProgressDialog;
import cn.galvivo.evvivo.ui.dialog.WhiteCustomProgressDialog;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YearEndSelectPhotosActivity extends BaseActivity {

    public SelectPhotoFragment photoFragment;
    public int minValue;
    public int maxValue;
    public boolean isRender;
    public CustomProgressDialog progressDialog;
    public List<MediaInfo> mediaList;
    public int queryType;
    public String filePlace;
    public String fileStorage;

    /**
     * The extra keys written here must match the ones initData reads, or initData falls back to
     * its defaults.
     */
    public static void showActivity(Context context, String kind, int minValue, int maxValue,
                                    int queryType, String filePlace, String fileStorage) {
        Intent intent = new Intent(context, YearEndSelectPhotosActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("min_value", minValue);
        intent.putExtra("max_value", maxValue);
        intent.putExtra("query_type", queryType);
        intent.putExtra("file_place", filePlace);
        intent.putExtra("file_storage", fileStorage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_select_photos);
        // Returning early defers all setup to onAccepted, and rejection finishes the screen, so
        // without agreement no data, view or permission request is made.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil policy = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.whist_request_permission_from_xiaomi));
                    YearEndSelectPhotosActivity.this.finish();
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    initData();
                    initView();
                    requestStoragePermission();
                }
            });
            policy.show(this);
            return;
        }
        initData();
        initView();
        requestStoragePermission();
    }

    public final void initData() {
        // isRender is true only for the exact string "render", so a missing kind extra gives
        // false.
        isRender = "render".equals(getIntent().getStringExtra("kind"));
        // Without extras the range defaults to 1 and 12.
        minValue = getIntent().getIntExtra("min_value", 1);
        maxValue = getIntent().getIntExtra("max_value", 12);
        queryType = getIntent().getIntExtra("query_type", 0);
        filePlace = getIntent().getStringExtra("file_place");
        fileStorage = getIntent().getStringExtra("file_storage");
        PhotoUploadManager.getInstance().setListener(new PhotoUploadManager.LoadListener() {
            @Override
            public void onLoading() {
                // The callbacks are posted through the application's UI handler before they touch
                // the dialog or the fragment. The dialog is created lazily once and reused for
                // later loads.
                MyApplication.getUiHandler().post(() -> {
                    if (progressDialog == null) {
                        progressDialog = new WhiteCustomProgressDialog(YearEndSelectPhotosActivity.this, "正在加载中");
                    }
                    AppUtil.safeShow(progressDialog);
                });
            }

            @Override
            public void onLoaded(List<MediaInfo> mediaList) {
                MyApplication.getUiHandler().post(() -> {
                    YearEndSelectPhotosActivity.this.mediaList = mediaList;
                    // photoFragment is already set here because initView runs before the
                    // permission request that starts loading.
                    photoFragment.setMediaList(YearEndSelectPhotosActivity.this.mediaList);
                    AppUtil.safeDismiss(progressDialog);
                });
            }
        });
    }

    public final void initView() {
        // After recreation the fragment manager restores the fragment by itself, so the existing
        // one is reused rather than adding a duplicate to the container.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_photos) instanceof SelectPhotoFragment) {
            photoFragment = (SelectPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fl_photos);
            return;
        }
        // On first creation mediaList has not yet been assigned by onLoaded, so the fragment gets
        // its list later through setMediaList.
        photoFragment = SelectPhotoFragment.newInstance(mediaList,
                isRender, minValue, maxValue, true, filePlace, fileStorage);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_photos, photoFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PhotoUploadManager.getInstance().release();
    }

    // 申请存储空间权限
    public final void requestStoragePermission() {
        List<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(
                new PermissionBean(
                        "STORAGE",
                        activity.getString(R.string.permission_group_name_storage),
                        activity.getString(R.string.emit_video_new_request_storage_reson)
                )
        );
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                // Loading starts only after permission is granted, and it depends on the listener
                // registered in initData to reach the fragment.
                PhotoUploadManager.getInstance().loadMedia(queryType);
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> forever) {
                // The permission checked depends on the platform: READ_MEDIA_IMAGES from TIRAMISU
                // on, READ_EXTERNAL_STORAGE before it. If a different permission is denied,
                // nothing is shown and media is not loaded.
                if (denied.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DialogUtils.showTipDialog(activity, "请在设置中开启存储权限");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Subscribers receive this name with null items when the user leaves without a selection.
        DataBundle dataBundle = new DataBundle();
        dataBundle.name = "multi_photo_upload";
        dataBundle.items = null;
        EventBus.getDefault().post(dataBundle);
        finish();
    }
}
