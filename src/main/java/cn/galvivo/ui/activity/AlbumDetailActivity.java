/*
 * Shows one album on top of SlideDetailActivity's slide view, adding a share button and an options
 * menu to export it, change its cover or delete it. Changing the cover goes through a crop screen
 * whose Bitmap comes back through ActivityDispatchManager under a fresh action code. The cropped
 * image is saved as a JPEG, then uploadLogo records it: a local-only album gets only its local
 * record changed. Any other album first sends the file and the album to the server, and then
 * updates the local record. Subclasses decide how deleteAlbum works.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumDetailActivity extends SlideDetailActivity<Album> {

	protected View redButton;
	private TextView redButtonLabel;
	private ImageView shareButton;

	@Override
	protected boolean loadData() {
		this.slide = (Album) getIntent().getSerializableExtra("album");
		// True only when the "album" extra holds an Album; slide stays null otherwise.
		return this.slide == null ? false : true;
	}

	@Override
	protected void initViews() {
		// The base views are set up first; this then adds the red button, labelled with the editor
		// string, and the share button.
		super.initViews();

		redButton = findViewById(R.id.tool_red_btn);
		redButtonLabel = (TextView) findViewById(R.id.red_btn_name);
		redButtonLabel.setText(MyApplication.getResString(R.string.editor));
		redButton.setOnClickListener(this);

		shareButton = (ImageView) findViewById(R.id.tool_bar_btn1);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
		shareButton.setImageResource(R.drawable.share);
	}

	@Override
	protected int getItemWidth() {
		// Example: on a screen 1080 px wide where dp2px(20) gives 60, the width is 1080 - 60 + 4 =
		// 1024.
		return MyApplication.getScreenRect().width() - AppUtil.dp2px(20) + 4;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own buttons first; moreButton is one of its views.
		super.onClick(v);

		if (v == shareButton) {
			Intent intent = new Intent(this, ShareActivity.class);
			Bundle bundle = new Bundle();
			// The whole album goes to ShareActivity as the Serializable "data" extra.
			bundle.putSerializable("data", slide);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v == moreButton) {
			showOptionsMenu();
		}
	}

	private void showOptionsMenu() {
		List<PopupItem> menuItems = new ArrayList<PopupItem>();
		menuItems.add(new PopupItem("export", MyApplication.getResString(R.string.save_photo_album)));
		menuItems.add(new PopupItem("update", MyApplication.getResString(R.string.change_cover)));
		menuItems.add(new PopupItem("delete", MyApplication.getResString(R.string.delete), Color.RED));
		OptionsDialog dialog = new OptionsDialog(this, menuItems);
		dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
			@Override
			public void onClick(String opCode, int index) {
				// Actions are chosen by op code, not by index, so reordering the menu items does
				// not change what they do.
				if (opCode.equals("export")) {
					exportAlbum(false);
				} else if (opCode.equals("delete")) {
					deleteAlbum();
				} else if (opCode.equals("update")) {
					// A fresh code per crop ties the listener registered below to this crop
					// screen's result only.
					String act_code = AppUtil.getUUID();
					Intent intent = new Intent(AlbumDetailActivity.this, StudioCoverCropActivity.class);
					intent.putExtra(BaseActivity.IntentActCodeKey, act_code);
					intent.putExtra("width", 480);
					intent.putExtra("height", 480);
					startActivity(intent);

					ActivityDispatchManager.INS.setDispatchListener(act_code, new ActivityDispatchManager.DispatchListener() {
						@Override
						public void onResult(BaseActivity activity, Object result) {
							activity.finish();

							Bitmap cropbitmap = (Bitmap) result;
							String sufix = "photos/" + PathConsts.subDir + "/" + AppUtil.getUUID() + ".jpg";
							String photoPath = PathConsts.basePath + sufix;
							// The image is saved at JPEG quality 80. The upload happens only if
							// the save succeeds; a failed save does nothing further. Example path:
							// basePath + "photos/<subDir>/<uuid>.jpg", of which only the relative
							// part is kept as the logo path.
							if (ImageUtil.INS.saveBitmapToFile(cropbitmap, photoPath, 80)) {
								uploadLogo(sufix);
							}
						}

						@Override
						public void onCancel(BaseActivity activity) {
							// 用户选择取消编辑
							activity.finish();
						}
					});
				}
			}
		});
		dialog.show();
	}

	private void uploadLogo(String logoPath) {

		slide.setLogoPath(logoPath);
		String logoUrl = PathConsts.basePath + logoPath;
		// The etag is the hash of the file just saved, rebuilt from basePath plus the relative
		// path.
		slide.setLogoEtag(FileHashUtil.getHash(logoUrl));

		// On the local-only path no result is set and the activity stays open; only the server
		// path closes the activity, and only on success.
		if (slide.getSlideType() == 5 && !slide.getUploaded()) {
			// 本地工作室，仅保存本地记录
			updateLocalAlbum();
		} else {
			// 服务器端工作室、本地工作室且已经同步到服务器，立即提交服务器

			final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.submit));
			new AsyncTask<String, Integer, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					// The order matters: the file goes up, then the album record, and only then is
					// the local record updated. The result is 1 if all steps succeed, -1 if the
					// file failed and -2 if the album update failed.
					if (!CloudAdapter.INSTANCE.writeFile(slide.getLogoPath())) {
						return -1;
					} else if (!ApiHandler.updateSlide(slide)) {
						return -2;
					} else {
						updateLocalAlbum();
						return 1;
					}
				}

				protected void onPostExecute(Integer result) {
					onUploadResult(result);
				}

				protected void onUploadResult(Integer result) {
					AppUtil.safeDismiss(progressDialog);
					// The dialog is dismissed before every outcome. On 1 the activity returns
					// RESULT_OK and closes; -1 and -2 show their toasts and leave the screen open.
					if (result == 1) {
						setResult(RESULT_OK);
						finish();

					} else if (result == -1) {
						ToastUtil.show(AlbumDetailActivity.this, MyApplication.getResString(R.string.cover_fail));

					} else if (result == -2) {
						ToastUtil.show(AlbumDetailActivity.this, MyApplication.getResString(R.string.video_fail));
					}
				}
			}.execute();
		}
	}

	private void updateLocalAlbum() {
		// 将新的logo保存
		Album album = AlbumDao.getInstance().findByCode(slide.getSlideType(), slide.getSlideCode());
		album.setLogoPath(slide.getLogoPath());
		album.setLogoEtag(slide.getLogoEtag());
		AlbumDao.getInstance().update(album);
	}

	protected abstract void deleteAlbum();
}
