/*
 * Provides a form for creating a new studio or editing an existing one, with a cover image, a name
 * and a description. onCreate either loads the studio passed in the intent or builds a new one
 * from the logged-in user's local record. The cover is chosen through StudioCoverCropActivity,
 * whose bitmap comes back through an ActivityDispatchManager listener keyed by a fresh UUID. That
 * bitmap is saved as a JPEG under PathConsts.ROOT, and its relative path is kept in logoPath. The
 * save button's look tracks whether all three fields are filled. Saving checks the same fields
 * again, then on a background task uploads a changed cover, posts the studio and stores it
 * locally.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MaterialRequests;
import cn.galvivo.ormlite.dao.StudioDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

public class StudioCreateActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private ImageView backButton;
    private ImageView coverImage;
    private LinearLayout coverLayout;
    private RelativeLayout coverContainer;
    private EditText nameInput;
    private EditText infoInput;
    private TextView saveButton;
    private TextView coverHint;

    /**
     * Holds a path relative to PathConsts.ROOT. In edit mode it starts as the studio's own path,
     * and uploadLogoIfChanged compares it with studio.getLogoPath() to decide whether to upload.
     */
    private String logoPath;
    private boolean isEdit;   //true:编辑创作室，false:创建创作室
    private Studio studio;   //编辑创作室时，要编辑的创作室对象
    /**
     * Shown by saveStudio and dismissed in onSaved, whatever the result.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);
        backButton = (ImageView) findViewById(R.id.creation_back_button);
        backButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        coverLayout = (LinearLayout) findViewById(R.id.name_layout_cover);
        coverLayout.setOnClickListener(this);
        coverHint = (TextView) findViewById(R.id.cover_hint);
        nameInput = (EditText) findViewById(R.id.name_input);
        nameInput.addTextChangedListener(this);
        infoInput = (EditText) findViewById(R.id.info_input);
        infoInput.addTextChangedListener(this);
        saveButton = (TextView) findViewById(R.id.text_save_button);
        saveButton.setOnClickListener(this);
        coverContainer = (RelativeLayout) findViewById(R.id.cover_layout);

        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        // Keeps the cover area at an 852:480 ratio to the screen width, multiplying before
        // dividing so integer division loses little; for example, a width of 1080 gives
        // 1080*480/852 = 608.
        layoutParams.height = MyApplication.getScreenRect().width()*480/852;
        coverContainer.setLayoutParams(layoutParams);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if(isEdit) {	//编辑已有创作室
            // Edit mode requires the "studio" extra, because its logo path, name and info are read
            // immediately.
            studio = (Studio) getIntent().getSerializableExtra("studio");
            logoPath = studio.getLogoPath();
            coverImage.setImageBitmap(BitmapFactory.decodeFile(PathConsts.ROOT + logoPath));
            coverHint.setText(MyApplication.getResString(R.string.updatecover));
            nameInput.setText(studio.getName());
            infoInput.setText(studio.getInfo());
        } else {	//创建新创作室
            studio = new Studio();
            // The new studio's author fields are copied from the local user record for the
            // logged-in user id.
            Integer userId = LoginChecker.getUserId();
            studio.setUserId(userId);
            User user = UserDao.getInstance().findByUserId(userId, 1);
            studio.setUserGender(user.getGender());
            studio.setUserIcon(user.getIcon());
            studio.setUserName(user.getName());
        }
        // Sets the button's initial look, which matters in edit mode where all fields start
        // filled.
        updateSaveButton();
    }

    /**
     * Only changes the background and never disables the button; saveStudio repeats the same three
     * checks in the same order before saving anything.
     */
    private void updateSaveButton() {
        String name = nameInput.getText().toString();
        String info = infoInput.getText().toString();
        if(ListUtil.isEmpty(logoPath)) {
            saveButton.setBackgroundResource(R.drawable.bg_text_save_unvalid);
        } else if(ListUtil.isEmpty(name)) {
            saveButton.setBackgroundResource(R.drawable.bg_text_save_unvalid);
        } else if(ListUtil.isEmpty(info)) {
            saveButton.setBackgroundResource(R.drawable.bg_text_save_unvalid);
        } else {
            saveButton.setBackgroundResource(R.drawable.bg_text_save_valid);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton) {
            finish();
        } else if(v == coverLayout) {
            // The UUID links this request to the listener registered below, and the crop activity
            // receives it under IntentActCodeKey.
            String code = AppUtil.getUUID();
            Intent intent = new Intent(this, StudioCoverCropActivity.class);
            intent.putExtra(IntentActCodeKey, code);
            startActivity(intent);
            ActivityDispatchManager.INS.setDispatchListener(code, new ActivityDispatchManager.DispatchListener() {
                @Override
                public void onResult(BaseActivity activity, Object ret) {
                    // The crop activity is finished here in both the result and cancel paths, so
                    // the crop screen is closed whether a cover was chosen or not.
                    activity.finish();
                    Bitmap bimp = (Bitmap) ret;
                    // A new UUID name is used for each crop, so the path always differs from the
                    // studio's stored logo path and a new cover is always uploaded on save.
                    String path = "photos/" + PathConsts.PHOTO_SUBDIR + "/" + AppUtil.getUUID() + ".jpg";
                    // Saves as JPEG at quality 80. If writing fails, logoPath, the preview and the
                    // hint are all left unchanged.
                    boolean ok = ImageUtil.INS.saveBitmapToFile(bimp, PathConsts.ROOT + path, 80);
                    if(ok) {
                        StudioCreateActivity.this.logoPath = path;
                        StudioCreateActivity.this.coverImage.setImageBitmap(bimp);
                        StudioCreateActivity.this.coverHint.setText(MyApplication.getResString(R.string.updatecover));
                        updateSaveButton();
                    }
                }

                @Override
                public void onCancel(BaseActivity activity) {
                    activity.finish();
                }
            });
        } else if(v == saveButton) {
            saveStudio();
        }
    }

    private void saveStudio() {
        final String name = nameInput.getText().toString();
        final String info = infoInput.getText().toString();
        // The fields are checked in the order cover, name, info; the first empty one shows its
        // toast and nothing is saved.
        if(ListUtil.isEmpty(logoPath)) {
            ToastUtil.show(this, MyApplication.getResString(R.string.cover_empty));
        } else if(ListUtil.isEmpty(name)) {
            ToastUtil.show(this, MyApplication.getResString(R.string.name_empty));
        } else if(ListUtil.isEmpty(info)) {
            ToastUtil.show(this, MyApplication.getResString(R.string.info_empty));
        } else {
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.saving_data));
            (new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // execute passes {name, info}, so ss[0] is the name and ss[1] the description.
                    return this.save((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    this.onSaved((Integer)o);
                }

                // Returns 1 on success, -1 if posting the studio failed and -2 if the cover upload
                // failed. The studio object is only changed after the upload succeeds.
                protected Integer save(String...ss){
                    final boolean uploaded = uploadLogoIfChanged();
                    if (uploaded) {
                        studio.setName(ss[0]);
                        studio.setInfo(ss[1]);
                        studio.setLogoPath(logoPath);
                        // The etag is computed from the local cover file at ROOT + logoPath.
                        studio.setLogoEtag(FileHashUtil.computeEtag(PathConsts.ROOT + logoPath));
                        studio.setStudioType(3);
                        studio.setWhoId(LoginChecker.getUserId());
                        final boolean saved = MaterialRequests.postStudio(studio);
                        if (saved) {
                            // The local database is written only after the server accepted the
                            // studio.
                            StudioDao.getInstance().createOrUpdate(studio);
                            return 1;
                        } else {
                            return -1;
                        }
                    } else {
                        return -2;
                    }
                }

                protected void onSaved(Integer result) {
                    AppUtil.safeDismiss(progressDialog);
                    if (result == 1) {
                        // An edited studio returns RESULT_OK to its caller, while a new one opens
                        // StudioDetailActivity with newCreate set. Both cases then finish this
                        // form, and on failure the form stays open for another try.
                        if (isEdit) {
                            setResult(RESULT_OK);
                        } else {
                            Intent i = new Intent(StudioCreateActivity.this, StudioDetailActivity.class);
                            i.putExtra("id", studio.getId());
                            i.putExtra("newCreate", true);
                            startActivity(i);
                        }
                        StudioCreateActivity.this.finish();
                    } else if (result == -1) {
                        ToastUtil.show(StudioCreateActivity.this, MyApplication.getResString(R.string.fail_submit_warning));
                    } else if (result == -2) {
                        ToastUtil.show(StudioCreateActivity.this, MyApplication.getResString(R.string.failed_upload_cover));
                    }
                }
            }).execute(new String[]{name, info});
        }
    }

    private boolean uploadLogoIfChanged(){
        // For a new studio the stored logo path is unset, so any chosen cover is uploaded. In edit
        // mode an unchanged cover skips the upload and counts as success.
        if(!logoPath.equals(studio.getLogoPath())) {
            return CloudAdapter.INSTANCE.writeFile(logoPath);
        } else {
            return true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSaveButton();
    }

}
