/*
 * Album detail screen for an album the user has shared. It reuses the base detail activity but
 * disables its action view and lets the user remove the share. The dialog's confirm button calls
 * deleteAlbum, which asks the server to delete the shared album off the UI thread. Only on success
 * does it remove the local album record, lower the user's shared-album count by one and close the
 * screen; a failure shows an error toast.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;

public class ShareAlbumDetailActivity extends AlbumDetailActivity {

    @Override
    public String getAlbumType() {
        return "share";
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The header shows the owner together with the album's shared-at time.
        albumHeader.bind(getOwner(), album.getSharedAt(), album);
        actionView.setEnabled(false);
    }

    @Override
    protected void showDeleteDialog() {
        final Dialog dialog = new Dialog(ShareAlbumDetailActivity.this,
                R.style.CustomDialog);
        dialog.setContentView(R.layout.clear_gallery_dialog);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setText(MyApplication.getResString(R.string.cleaner));

        TextView contentView = (TextView) dialog
                .findViewById(R.id.num_of_images);
        contentView.setText(MyApplication.getResString(R.string.empty_gallery));

        Button saveBtn = (Button) dialog.findViewById(R.id.clear_gallery);
        // clear_clear is the confirm button, while clear_gallery only closes the dialog.
        Button clearBtn = (Button) dialog.findViewById(R.id.clear_clear);

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first so it is gone before the progress dialog appears.
                deleteAlbum();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AppUtil.safeShow(dialog);
    }

    protected void deleteAlbum() {
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string
                .is_rescuing_album));
        new AsyncTask<String, Void, Boolean>() {
            protected Boolean doInBackground(String... params) {
                return LoginChecker.deleteSharedAlbum(album);
            }

            protected void onPostExecute(Boolean success) {
                AppUtil.safeDismiss(progressDialog);
                // Local changes happen only after the server confirms, so a failed request leaves
                // the album record and the count untouched.
                if (success) {
                    AlbumDao.getInstance().delete((Album) album);
                    UserDao.getInstance().decraseAlbumSharedCount(LoginChecker.getUserId(),1);
                    finish();

                } else {
                    ToastUtil.show(ShareAlbumDetailActivity.this, MyApplication.getResString(R.string
                            .unknow_error));
                }
            }
        }.execute();

    }
}
