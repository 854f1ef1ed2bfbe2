/*
 * Local-video variant of the detail screen. It adds an edit button, a share button limited by
 * video duration, and a more-options menu to export, export in HD, change the cover or delete.
 * Clicks are first handled by the parent's onClick, then the buttons added here are checked. A
 * cover change returns through request 1041 and rebinds the info header with the returned video.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.hanlder.FilmSessionManager;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLocalVideoDetailActivity extends VideoDetailActivity {

    private View editButton;
    private ImageView shareButton;

    @Override
    protected void initViews() {
        super.initViews();

        // Binds the header with the video's creation time.
        infoHeader.bind(getHeaderInfo(), currentVideo.getCreatedAt(), currentVideo);

        // 本地编辑按钮
        editButton = findViewById(R.id.tool_red_btn);
        TextView editLabel = (TextView) findViewById(R.id.red_btn_name);
        editLabel.setText(MyApplication.getResString(R.string.editor));
        editButton.setOnClickListener(this);

        // 分享按钮
        shareButton = (ImageView) findViewById(R.id.tool_bar_btn1);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        shareButton.setImageResource(R.drawable.share);

        // Switches the inherited toolbar to its local mode.
        toolBar.setLocalMode(true);
    }

    @Override
    public void onClick(View v) {
        // The parent still handles its own buttons before the checks below.
        super.onClick(v);

        if (v == editButton) {
            FilmSessionManager.INS.editFilm(this, currentVideo);
        } else if (v == shareButton) {
            // 分享未超过时长限制，直接分享
            if (currentVideo.getDuration() > 0) {
                int maxTime = SlidePrivilegeHandler.INS.getVideoShareTimeLimit();
                if (currentVideo.getDuration() > maxTime) {
                    ToastUtil.show(this, DateUtils.formatDuration(maxTime, getString(R.string.not_share)));
                    return;
                }
            }
            Intent intent = new Intent(MyLocalVideoDetailActivity.this, ShareActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", currentVideo);
            intent.putExtras(mBundle);
            startActivity(intent);
        } else if (v == moreButton) {
            showMoreOptions();
        }
    }

    protected void showMoreOptions() {
        List<PopupItem> items = new ArrayList<>();
        items.add(new PopupItem("export", MyApplication.getResString(R.string.save_photo_album)));
        items.add(new PopupItem("export_hd", MyApplication.getResString(R.string.export_hd)));
        items.add(new PopupItem("update", MyApplication.getResString(R.string.change_cover)));
        // The first argument of each item is the key matched in the click handler below; the
        // delete item is drawn in red.
        items.add(new PopupItem("delete", MyApplication.getResString(R.string.delete), Color.RED));

        OptionsDialog optionsDialog = new OptionsDialog(this, items);
        optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String value, int index) {
                if (value.equals("export")) {
                    exportVideo(false);
                } else if (value.equals("delete")) {
                    // Delete only sets the flag and saves the record. RESULT_OK then tells the
                    // caller that something changed before this screen closes.
                    currentVideo.setDeleteFlag(true);
                    VideoDao.getInstance().createOrUpdate(currentVideo);
                    MyLocalVideoDetailActivity.this.setResult(RESULT_OK);
                    finish();
                } else if (value.equals("update")) {
                    Intent intent = new Intent(MyLocalVideoDetailActivity.this, VideoEditInfoActivity.class);
                    intent.putExtra("video", currentVideo);
                    // 1041 is the request code matched in onActivityResult to rebind the header.
                    startActivityForResult(intent, 1041);
                } else if (value.equals("export_hd")) {
                    exportVideo(true);
                }
            }
        });
        optionsDialog.show();
    }

    @Override
    public String getPageType() {
        return "local";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the cover editor is handled. The header is rebound from
        // the returned video, and currentVideo is left as it was.
        if (requestCode == 1041 && resultCode == RESULT_OK) {
            Video video = (Video) data.getSerializableExtra("video");
            infoHeader.bind(getHeaderInfo(), video.getCreatedAt(), video);
        }
    }
}
