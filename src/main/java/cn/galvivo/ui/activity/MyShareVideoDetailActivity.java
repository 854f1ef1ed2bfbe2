/*
 * Detail screen for one of the user's own shared videos, built on NetVideoActivity. It adds share,
 * comment and like buttons to the title bar, and its main-action menu offers export, retraction,
 * edit and delete. Every action works on the video field from the superclass. Delete and
 * retraction first ask the server through LoginChecker on a background task, and only then change
 * the local VideoDao record. A successful delete also lowers the user's shared-video count by one
 * and closes the screen.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyShareVideoDetailActivity extends NetVideoActivity {

    private ImageView shareButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshVideoInfo(false, true, true, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Binds the info view with the share time, so the header shows when this video was shared
        // rather than another timestamp.
        videoInfoHelper.bind(getInfoView(), video.getSharedAt(), video);

        // The title-bar slots right_button_2 to right_button_4 are reused for share, comment and
        // like, and each one is made visible and sent to this activity's onClick.
        shareButton2 = (ImageView) findViewById(R.id.right_button_2);
        shareButton2.setVisibility(View.VISIBLE);
        shareButton2.setOnClickListener(this);
        shareButton2.setImageResource(R.drawable.share_n_2);

        // commentButton and likeButton are inherited fields, so assigning them here points them at
        // these slots.
        commentButton = (ImageView) findViewById(R.id.right_button_3);
        commentButton.setVisibility(View.VISIBLE);
        commentButton.setImageResource(R.drawable.comment_n);
        commentButton.setOnClickListener(this);

        likeButton = (ImageView) findViewById(R.id.right_button_4);
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setImageResource(R.drawable.bless_no);
        likeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles its own buttons first, and only the share button is checked here.
        // Sharing needs a login; without one the user is sent to log in and no share screen opens.
        super.onClick(v);

        if (v == shareButton2) {
            if (LoginChecker.isLogin()){
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("data", video);
                startActivity(intent);
            } else {
                startLoginActivity();
            }
        }
    }

    @Override
    protected void onMainAction() {
        // The menu keys are the strings matched in the listener below. The retraction entry is
        // added only while the video is published, so an unpublished video shows three options
        // instead of four.
        List<PopupItem> menus = new ArrayList();
        menus.add(new PopupItem("export", MyApplication.getResString(R.string.action_export)));
        if (video.getPublished()) {
            menus.add(new PopupItem("retraction", MyApplication.getResString(R.string.cancel_www)));
        }
        menus.add(new PopupItem("update", MyApplication.getResString(R.string.edit)));
        menus.add(new PopupItem("delete", MyApplication.getResString(R.string.delete),
                Color.RED));

        OptionsDialog dialog = new OptionsDialog(this, menus);
        dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String key, int position) {
                if (key.equals("export")) {
                    exportVideo(false);
                } else if (key.equals("retraction")){
                    retractPublish();
                } else if (key.equals("delete")) {
                    // Deleting asks for a second confirmation. Only the OK button calls
                    // deleteVideo, and both buttons dismiss the dialog first.
                    final Dialog dialog = new Dialog(MyShareVideoDetailActivity.this, R.style.dialog_default);
                    dialog.setContentView(R.layout.confirm_dialog);
                    ((TextView) dialog.findViewById(R.id.content))
                            .setText(MyApplication.getResString(R.string.hint_delete_video));
                    Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
                    Button okbtn = (Button) dialog.findViewById(R.id.dialog_btn_ok);
                    okbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteVideo(video);
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    AppUtil.safeShow(dialog);
                } else if (key.equals("update")) {
                    Intent intent = new Intent(MyShareVideoDetailActivity.this,
                            VideoEditInfoActivity.class);
                    intent.putExtra("video", video);
                    // The edit screen receives the current video under the "video" key and is
                    // started for a result with request code 1041.
                    startActivityForResult(intent, 1041);
                }
            }
        });
        dialog.show();
    }

    private void deleteVideo(final Video video) {
        // The dialog is kept in the inherited progressDialog field so onPostExecute can dismiss it
        // whichever way the request ends.
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getResString(R.string.video_deleting));

        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return LoginChecker.deleteVideo(video);
            }

            @Override
            protected void onPostExecute(Boolean suc) {
                AppUtil.safeDismiss(progressDialog);

                // The local record is removed only after the server confirms. On failure the local
                // record and count stay as they were and a toast is shown. On success the user's
                // shared count drops by exactly 1 and finish closes this screen.
                if (suc) {
                    VideoDao.getInstance().delete(video);
                    UserDao.getInstance().decraseVideoSharedCount(LoginChecker.getLoginUserId(), 1);
                    finish();
                } else {
                    ToastUtil.show(MyShareVideoDetailActivity.this,
                            MyApplication.getResString(R.string.video_delete_error));
                }
            }
        }.execute();
    }

    private void retractPublish() {
        // The task yields 1 only when both the server cancel and the local update succeed, and -1
        // otherwise. The published flag is cleared on the video object before the DAO update
        // writes it.
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                if (LoginChecker.cancelPublish(video.getIdInServer())) {
                    video.setPublished(false);
                    return VideoDao.getInstance().update(video) ? 1 : -1;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer resCode) {
                if (resCode == 1) {
                }
            }
        }.execute();

    }
}
