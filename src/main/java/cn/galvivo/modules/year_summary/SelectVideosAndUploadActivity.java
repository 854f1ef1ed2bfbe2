/*
 * Hosts SelectVideoFragment for picking videos and loads the media list through
 * YearEndUploadManager. onCreate may first wait for the privacy policy dialog, then runs initData,
 * initView and requestStoragePermission in that order. The fragment is created while mediaList is
 * still null and receives the list later through setMediaInfos. Granting storage access starts the
 * manager's load, and its start and finish callbacks are posted to the UI handler to show a
 * loading dialog and then hand over the list. Back posts a multi_video_upload result with no
 * items, and onDestroy releases the manager.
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
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.evvivo.ui.dialog.CustomProgressDialog;
import cn.galvivo.evvivo.ui.dialog.WhiteCustomProgressDialog;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectVideosAndUploadActivity extends BaseActivity {


	public List<MediaInfo> mediaList;
	public SelectVideoFragment videoFragment;
	/**
	 * True when the launching kind is "render".
	 */
	public boolean isRenderKind;
	public int minValue;
	public int maxValue;
	public CustomProgressDialog progressDialog;
	public int minDuration;
	public int maxDuration;
	public String filePlace;
	public String fileStorage;

	public static void showActivity(Context context, String kind, int minValue, int maxValue, int minDuration, int maxDuration, String filePlace, String fileStorage) {
		Intent intent = new Intent(context, SelectVideosAndUploadActivity.class);
		intent.putExtra("kind", kind);
		intent.putExtra("min_value", minValue);
		intent.putExtra("max_value", maxValue);
		intent.putExtra("min_duration", minDuration);
		intent.putExtra("max_duration", maxDuration);
		intent.putExtra("file_place", filePlace);
		intent.putExtra("file_storage", fileStorage);
		context.startActivity(intent);
	}

	public final void initData() {
		this.isRenderKind = "render".equals(getIntent().getStringExtra("kind"));
		// Values used when an extra is missing: 1 to 12 for the pick count and 3 to 30 for the
		// duration.
		this.minValue = getIntent().getIntExtra("min_value", 1);
		this.maxValue = getIntent().getIntExtra("max_value", 12);
		this.minDuration = getIntent().getIntExtra("min_duration", 3);
		this.maxDuration = getIntent().getIntExtra("max_duration", 30);
		this.filePlace = getIntent().getStringExtra("file_place");
		this.fileStorage = getIntent().getStringExtra("file_storage");

		// The listener is set before permission is requested, so it is already in place when the
		// load starts.
		YearEndUploadManager.getInstance().setListener(new YearEndUploadManager.LoadListener() {

			@Override
			public void onLoadStart() {
				// Posted to the UI handler so the dialog work runs on the main thread.
				MyApplication.getUiHandler().post(()->showLoadingDialog());
			}

			@Override
			public void onLoadFinish() {
				MyApplication.getUiHandler().post(()->applyLoadedMedia());
			}

			private void showLoadingDialog() {
				// One dialog is reused across loads.
				if (progressDialog == null) {
					progressDialog = new WhiteCustomProgressDialog(SelectVideosAndUploadActivity.this, "正在加载中");
				}

				AppUtil.safeShow(progressDialog);
			}

			private void applyLoadedMedia() {
				mediaList = YearEndUploadManager.getInstance().getMediaList();
				// videoFragment already exists here, because initView runs before the permission
				// request that starts the load.
				videoFragment.setMediaInfos(mediaList);
				AppUtil.safeDismiss(progressDialog);
			}
		});
	}

	public final void initView() {
		// mediaList is still null at this point; the list arrives later through applyLoadedMedia.
		videoFragment = SelectVideoFragment.newInstance(mediaList, isRenderKind, minValue, maxValue, minDuration, maxDuration, filePlace, fileStorage);
		getSupportFragmentManager().beginTransaction().add(R.id.layout_content, videoFragment).commit();
	}

	public final void requestStoragePermission() {
		ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
		PermissionBean permissionBean = new PermissionBean("STORAGE",
				activity.getString(R.string.permission_storage), activity.getString(R.string.permission_storage_usage));
		permissionBeans.add(permissionBean);

		PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
			@Override
			public void onDenied(@NonNull List<String> deniedPermission, @NonNull List<String> permanentlyDeniedPermission) {
				// Checks for the storage permission that matches the API level: READ_MEDIA_IMAGES
				// from Android 13 on, READ_EXTERNAL_STORAGE before that.
				String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
				if (deniedPermission.contains(storagePermission)) {
					DialogUtils.showTipDialog(activity, "请在设置中开启存储权限");
				}
			}

			@Override
			public void onGranted(@NonNull List<String> grantedPermission) {
				// Loading starts only after the grant, so a denial leaves the list unloaded.
				YearEndUploadManager.getInstance().startLoadMediaList();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Posts a multi_video_upload result with no items before closing.
		DataBundle b = new DataBundle();
		b.name = "multi_video_upload";
		b.items = null;
		EventBus.getDefault().post(b);

		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_video_and_upload_activity);

		// Setup runs at once when the policy is already accepted or the channel string lacks the
		// checked marker; otherwise it waits for the policy dialog.
		if (MyPreference.INSTANCE.isAgreePolicy() || !AppInfoUtil.getChannel().contains("xiaomi")) {
			this.initData();
			this.initView();
			this.requestStoragePermission();
		} else {
			PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
				@Override
				public void onRejected() {
					ToastUtils2.showShortToast(activity.getString(R.string.no_permission_msg));
					// Rejecting closes the activity without loading anything.
					SelectVideosAndUploadActivity.this.finish();
				}

				@Override
				public void onAccepted() {
					// 同意隐私政策
					MyApplication.sInstance.initAfterAgreePolicy();
					// Runs the same setup as the direct path, after initAfterAgreePolicy.
					initData();
					initView();
					requestStoragePermission();
				}
			});
			policyDialogUtil.show(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared manager, whose listener from initData refers to this activity.
		YearEndUploadManager.getInstance().release();
	}
}
