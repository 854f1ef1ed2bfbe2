/*
 * Shows one user's profile and, when the viewed id is the logged-in user's own, lets them edit
 * avatar, photos, nickname, location, gender, birthday, signature and tags. onCreate binds the
 * views, decides whether editing is allowed and calls loadData, whose response fills userInfo and
 * drives refreshUI. Each editor screen or picker stores a pending value in a field such as
 * newName, newGender, avatarPath or newPhotos, then calls saveUserInfo, whose background task
 * uploads files or profile fields, merges the result into userInfo, refreshes the views and
 * reloads. Crop results come back through ActivityDispatchManager listeners keyed by a fresh UUID,
 * and the other editors return through onActivityResult request codes.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.EditUserInfoEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.UserInfo;
import cn.galvivo.modules.main.ui.views.ActivityDialogHelper;
import cn.galvivo.modules.main.ui.views.CustomWheelView;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.CountrySelectActivity;
import cn.galvivo.ui.activity.EditNickNameActivity;
import cn.galvivo.ui.activity.EditSignActivity;
import cn.galvivo.ui.activity.PhotoDisplayActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.media3.PhotoImporter;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import picker.OptionWheelPicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 他人、自己的个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "user_id" intent extra; 0 when the extra is missing, and then the id text is
     * left unset.
     */
    public int userId;
    /**
     * Null until the first loadData response arrives; each successful load replaces the whole
     * object, and most handlers dereference it.
     */
    public UserInfo userInfo;
    /**
     * Path relative to AppConfig.externalDir of a freshly cropped avatar; a non-empty value makes
     * saveUserInfo upload it, and it is reset to null after every save attempt.
     */
    public String avatarPath;
    public TextView nicknameText;
    public TextView locationText;
    /**
     * Built from the current tags when the tag screen opens; being non-null is what lets the 4007
     * result trigger reloadTags.
     */
    public ArrayList<String> selectedTagIds;
    public LinearLayout avatarLayout;
    public LinearLayout nicknameLayout;
    public LinearLayout signatureLayout;
    public LinearLayout locationLayout;
    public LinearLayout birthdayLayout;
    public LinearLayout genderLayout;
    public LinearLayout tagsLayout;
    public LinearLayout photoLayout;
    /**
     * True only when a user is logged in and the viewed id equals the logged-in id; it gates click
     * listeners, placeholders and the add-photo button.
     */
    public boolean editable;
    public BaseRecyclerView<Photo, UserPhotoAdapter.UserPhotoViewHolder> photoList;
    public ImageView addPhotoButton;
    public TextView genderText;
    /**
     * Pending gender, either "male" or "female", set by the gender picker; when non-empty it
     * overrides userInfo.gender in every later save, because it is never cleared.
     */
    public String newGender;
    /**
     * Pending nickname from EditNickNameActivity; like newGender it keeps overriding the server
     * value in later saves.
     */
    public String newName;
    public TextView userIdText;
    public TextView photoCountText;
    public TextView basicCountText;
    public TextView detailCountText;
    public TextView tagCountText;
    public TextView signatureText;
    public HeadIconView avatarView;
    public TextView editHintText;
    public TextView tagsText;
    public TextView birthdayText;
    /**
     * These three come from the server birthday in refreshUI and only preselect the date picker;
     * they are not sent back.
     */
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public String newLocation;
    /**
     * Birthday string from the picker's confirm button, sent unchanged as user_birthday; it stays
     * null until a date has been confirmed.
     */
    public String user_Birthday;
    /**
     * Negative marks "no new age": saveUserInfo only uses values above 0 and otherwise keeps
     * userInfo.age_zone.
     */
    public int newAge = -1;
    public String newSign;
    /**
     * Switches saveUserInfo to the photo path (uploadPhotoFiles) instead of the profile update; it
     * is reset after every save attempt.
     */
    public boolean photosChanged;
    /**
     * Complete photo list to send and, on success, to adopt as userInfo.photos.
     */
    public List<Photo> newPhotos;
    /**
     * New photos whose image files still need uploading; set to null once uploadPhotoFiles gets
     * past the file uploads.
     */
    public List<Photo> pendingPhotos;
    /**
     * Storage value reported by the last successful thumbnail upload callback, passed along to
     * ServerApi.uploadPhotos.
     */
    public String photoStorage;
    public TextView photoHintText;

    /**
     * Opens this screen for the given id through PushJumpHandler rather than a direct
     * startActivity.
     */
    public static void showActivity(Context context, int userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("user_id", userId);
        PushJumpHandler.launchIntent(context, intent);
    }

    /**
     * Requests the profile for userId (sent as a string, with two fixed arguments) asynchronously;
     * a body or data of null is ignored without a message, and only a transport failure shows the
     * toast.
     */
    public final void loadData() {
        ApiClient.getInstance().getApiService().getUserInfo(userId + "", "v2", "1").enqueue(new Callback<BaseResponse<UserInfo>>() {
            @Override public void onFailure(Call<BaseResponse<UserInfo>> call, Throwable t) {
                Toast.makeText(UserInfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override public void onResponse(Call<BaseResponse<UserInfo>> call, Response<BaseResponse<UserInfo>> response) {
                if (response.body() != null && response.body().data != null) {
                    // Replacing userInfo before refreshUI matters because refreshUI and
                    // updatePhotoViews read every field from it.
                    userInfo = response.body().data;
                    refreshUI();
                }
            }
        });
    }

    /**
     * Starts the crop screen with a new UUID under IntentActCodeKey and registers a listener under
     * the same UUID, so the crop result reaches this listener as a Bitmap; the listener, not the
     * crop screen, finishes that screen.
     */
    public final void changeAvatar() {
        final String act = AppUtil.getUUID();
        Intent intent = new Intent(this, UserPhotoCropActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, act);
        intent.putExtra("isSquare", true);
        startActivity(intent);

        ActivityDispatchManager.INS.setDispatchListener(act, new ActivityDispatchManager.DispatchListener() {
            @Override public void onResult(BaseActivity ba, Object result) {
                ba.finish();
                Bitmap bitmap = (Bitmap) result;
                // Two separate UUIDs are used: four characters of one form the folder, and the
                // other forms the file name, giving "users/xxxx/<uuid>".
                avatarPath = "users/" + AppUtil.getUUID().substring(0, 4) + "/" + AppUtil.getUUID();
                // The image is saved at JPEG-style quality 80. If the write fails, nothing is
                // saved and the picked avatar is dropped.
                if (ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + avatarPath, 80)) {
                    // saveUserInfo now sees a non-empty avatarPath and uploads that file before
                    // sending the profile.
                    saveUserInfo();
                } else {
                    avatarPath = null;
                }
            }

            @Override public void onCancel(BaseActivity ba) {
                ba.finish();
            }
        });
    }

    /**
     * Same crop round trip as changeAvatar, but with 900 and 600 size extras; the saved file is
     * appended as a new profile photo.
     */
    public final void pickAndUploadPhoto() {
        final String act = AppUtil.getUUID();
        Intent intent = new Intent(this, UserPhotoCropActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, act);
        intent.putExtra("isSquare", true);
        intent.putExtra("photowidth", 900);
        intent.putExtra("photoheight", 600);
        startActivity(intent);

        ActivityDispatchManager.INS.setDispatchListener(act, new ActivityDispatchManager.DispatchListener() {
            @Override public void onResult(BaseActivity ba, Object result) {
                ba.finish();
                Bitmap bitmap = (Bitmap) result;
                final String url = "users/" + AppUtil.getUUID().substring(0, 4) + "/" + AppUtil.getUUID();
                // If the bitmap cannot be written, the photo is dropped without a message and no
                // upload starts.
                if (ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + url, 80)) {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.add(AppConfig.externalDir + url);
                    // uploadPhotos sets photosChanged, pendingPhotos and newPhotos before this
                    // callback runs, so saveUserInfo takes the photo-upload branch.
                    uploadPhotos(photos, new ActionCallback() {
                        @Override public void call(Object... args) {
                            saveUserInfo();
                        }
                    });
                }
            }

            @Override public void onCancel(BaseActivity ba) {
                ba.finish();
            }
        });
    }

    /**
     * Shows a progress dialog, then turns each path into a Photo on a worker thread; null results
     * are skipped. The callback runs on the UI thread and only then is the dialog dismissed.
     * userInfo.photos must be non-null, which holds because the only caller is reached after
     * loadData has succeeded.
     */
    public final void uploadPhotos(final ArrayList<String> paths, final ActionCallback callback) {
        final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.uploading_photo));
        // Reset before the thread starts, so only photos from this call are uploaded later.
        pendingPhotos = new ArrayList<>();
        new Thread(new Runnable() {
            @Override public void run() {
                for (String p : paths) {
                    Photo photo = PhotoImporter.obtainPhoto(p);
                    if (photo == null) continue;
                    photosChanged = true;
                    if (pendingPhotos != null) pendingPhotos.add(photo);
                    // The list is rebuilt from userInfo.photos and the new photo is added at the
                    // end; with three existing photos and one path, newPhotos holds four.
                    newPhotos = new ArrayList<>();
                    for (int i = 0; i < userInfo.photos.size(); i++) {
                        newPhotos.add(userInfo.photos.get(i));
                    }
                    newPhotos.add(photo);
                }
                // Posted to the UI handler because the callback builds an AsyncTask and touches
                // views, which must happen on the main thread.
                MyApplication.getUiHandler().post(new Runnable() {

                    @Override public void run() {
                        callback.call();
                        AppUtil.safeDismiss(progressDialog);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles only RESULT_OK with data. The request codes match those used in onClick and
     * onItemClick, and empty strings are ignored so nothing is saved.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 4012) {
                String name = data.getStringExtra("name");
                if (ValidationUtils.isStringNotEmpty(name)) {
                    newName = name;
                    saveUserInfo();
                }
            } else if (requestCode == 1618) {
                String location = data.getStringExtra("select");
                if (ValidationUtils.isStringNotEmpty(location)) {
                    newLocation = location;
                    saveUserInfo();
                }
            } else if (requestCode == 4013) {
                String ss = data.getStringExtra("signature");
                if (ValidationUtils.isStringNotEmpty(ss)) {
                    newSign = ss;
                    saveUserInfo();
                }
            } else if (requestCode == 4007) {
                // Tags are not sent through saveUserInfo; the profile is simply fetched again so
                // it shows whatever the tag screen left on the server.
                if (selectedTagIds != null) {
                    reloadTags();
                }
            } else if (requestCode == 1620) {
                // The photo viewer returns the list that remains, for example after deletes; if
                // pendingPhotos is null or empty no files are uploaded, and only the list is sent.
                if (data.getSerializableExtra("photos") != null) {
                    newPhotos = (ArrayList<Photo>) data.getSerializableExtra("photos");
                    photosChanged = true;
                    saveUserInfo();
                }
            }
        }
    }

    /**
     * Routes taps on both a row layout and its text view to the same editor. Most of these views
     * only get this listener in editable mode, set up in onCreate.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Until loadData has returned, every click only reloads the data apart from the tracking
        // call, because the handlers read userInfo.
        if (userInfo == null) {
            loadData();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // The tracking call at the end runs for every handled click, including ids that match no
        // case.
        switch (view.getId()) {
            case R.id.avatar_img:
            case R.id.avatar_layout:
                changeAvatar();
                break;
            // The add button has this listener in both modes, but in read-only mode it is hidden
            // in onCreate and in updatePhotoViews.
            case R.id.photo_show_add:
                pickAndUploadPhoto();
                break;
            case R.id.nickname_text_view:
            case R.id.nickname_layout:
                Intent intent2 = new Intent(UserInfoActivity.this, EditNickNameActivity.class);
                intent2.putExtra("name", userInfo.name);
                startActivityForResult(intent2, 4012);
                break;
            case R.id.location_text_view:
            case R.id.location_layout:
                Intent intent3 = new Intent(UserInfoActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent3, 1618);
                break;
            case R.id.gender_text_view:
            case R.id.gender_layout:
                onOptionPicker();
                break;
            case R.id.tags_text_view:
            case R.id.tags_layout:
                // Checked again here even though the tag views only get listeners in editable
                // mode.
                if (editable) {
                    selectedTagIds = new ArrayList<>();
                    Intent intent = new Intent(UserInfoActivity.this, UserTagsActivity.class);
                    if (ValidationUtils.isCollectionNotEmpty(userInfo.tags_v2)) {
                        for (UserInfo.UserTagV2 v2 : userInfo.tags_v2) {
                            selectedTagIds.add(v2.id);
                        }
                    }
                    intent.putStringArrayListExtra("select_list", selectedTagIds);
                    startActivityForResult(intent, 4007);
                }
                break;
            case R.id.signature_text_view:
            case R.id.signature_layout:
                Intent intent4 = new Intent(UserInfoActivity.this, EditSignActivity.class);
                // A default signature is not passed, so the editor opens empty instead of
                // pre-filled with the placeholder text.
                if (!userInfo.is_default_signature) intent4.putExtra("signature", userInfo.signature);
                startActivityForResult(intent4, 4013);
                break;
            case R.id.vip_set_text:
            case R.id.vip_set_title:
                JSONObject buyEventObj = new JSONObject();
                try {
                    buyEventObj.put("vip", userInfo.vip);
                    // The event carries the count of values in the click enum, the ordinal of
                    // click_vip and the user's vip flag; if building the JSON fails, the error is
                    // logged and the VIP screen is not opened.
                    ColorvEvent.onEvent(100700,
                                        ColorvEvent.EVENT_SER_BUY_VIP.values().length,
                                        ColorvEvent.EVENT_SER_BUY_VIP.click_vip.ordinal(),
                                        buyEventObj);
                    NewVipCenterActivity.showActivity(this, "detail_user");
                } catch (JSONException e) {
                    LogUtil.error(e);
                }
                break;
            case R.id.birthday_layout:
            case R.id.birthday_text_view:
                showBirthdayPicker();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Binds all views, decides editability, registers for EventBus and loads the data; loadData
     * comes last so its callback finds every view bound.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_info);
        userId = getIntent().getIntExtra("user_id", 0);
        photoCountText = (TextView) findViewById(R.id.photo_count_text);
        basicCountText = (TextView) findViewById(R.id.basic_count_text);
        detailCountText = (TextView) findViewById(R.id.detail_count_text);
        tagCountText = (TextView) findViewById(R.id.tag_count_text);
        userIdText = (TextView) findViewById(R.id.user_id_text);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        photoHintText = (TextView) findViewById(R.id.photo_hint_text);
        // 0 is the default for a missing extra, so the id text stays as it is in the layout.
        if (userId != 0) userIdText.setText(userId + "");
        avatarView = (HeadIconView) findViewById(R.id.avatar_img);
        editHintText = (TextView) findViewById(R.id.edit_hint_text);
        addPhotoButton = (ImageView) findViewById(R.id.photo_show_add);
        addPhotoButton.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.birthday_text_view);
        tagsText = (TextView) findViewById(R.id.tags_text_view);
        photoList = (BaseRecyclerView<Photo, UserPhotoAdapter.UserPhotoViewHolder>) findViewById(R.id.userinfo_photo_list);
        photoList.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photoList.setUnifyListener(new UserPhotoAdapter());
        nicknameText = (TextView) findViewById(R.id.nickname_text_view);
        locationText = (TextView) findViewById(R.id.location_text_view);
        genderText = (TextView) findViewById(R.id.gender_text_view);
        signatureText = (TextView) findViewById(R.id.signature_text_view);
        avatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
        nicknameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
        signatureLayout = (LinearLayout) findViewById(R.id.signature_layout);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);

        // Editing needs both a login and a match with the current user's id; viewing anyone else
        // takes the read-only branch.
        if (ServerHandler.isLoggedIn() && userId == ServerHandler.getCurrentUserId()) {
            editable = true;
            avatarView.setOnClickListener(this);
            editHintText.setVisibility(View.VISIBLE);
            nicknameText.setOnClickListener(this);
            locationText.setOnClickListener(this);
            genderText.setOnClickListener(this);
            signatureText.setOnClickListener(this);
            tagsText.setOnClickListener(this);
            birthdayText.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);
            nicknameLayout.setOnClickListener(this);
            birthdayLayout.setOnClickListener(this);
            genderLayout.setOnClickListener(this);
            signatureLayout.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
            tagsLayout.setOnClickListener(this);

            addPhotoButton.setVisibility(View.VISIBLE);
            photoHintText.setVisibility(View.GONE);
        } else {
            // In read-only mode, clearing the compound drawables removes whatever icons the layout
            // puts on these rows.
            nicknameText.setCompoundDrawables(null, null, null, null);
            genderText.setCompoundDrawables(null, null, null, null);
            birthdayText.setCompoundDrawables(null, null, null, null);
            signatureText.setCompoundDrawables(null, null, null, null);
            locationText.setCompoundDrawables(null, null, null, null);
            tagsText.setCompoundDrawables(null, null, null, null);

            editHintText.setVisibility(View.GONE);
            addPhotoButton.setVisibility(View.GONE);
            photoHintText.setVisibility(View.GONE);
        }
        // Registration is paired with unregister in onDestroy; the subscriber below reloads after
        // a VIP purchase.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; reloading refreshes the avatar's vip state through refreshUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadData();
    }

    /**
     * Shows a two-item wheel; confirm maps the selection to "male" or "female", stores it in
     * newGender and saves, while cancel only dismisses.
     */
    public void onOptionPicker() {

        View view = View.inflate(this, R.layout.view_custom_time_picker_header, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(50.0F)));
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        final OptionWheelPicker picker = new OptionWheelPicker(this, new String[]{"男", "女"});
        picker.setHeaderView(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                picker.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Anything other than the second item, including a null selection, is stored as
                // "male".
                if ("女".equals(picker.getSelectedItem())) newGender = "female";
                else newGender = "male";
                picker.dismiss();
                saveUserInfo();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        picker.setCancelable(true);
        picker.setWeightWidth(0.f);
        // Preselects from the text shown, so a placeholder such as "设置你的性别" starts on the first
        // item.
        if ("女".equals(genderText.getText())) picker.setSelectedIndex(1);
        else picker.setSelectedIndex(0);
        picker.setCycleDisable(true);

        CustomWheelView.DividerConfig config = new CustomWheelView.DividerConfig();
        config.setColor(Color.parseColor("#f2f2f2"));//线颜色
        config.setAlpha(255);//线透明度
        config.setThickness(0.0f);//线宽度
        picker.setDividerStyle(config);

        picker.setLoop(true);
        picker.setSelectedTextColor(Color.WHITE);
        picker.setLineStyle(1);
        picker.setVisibleItemCount(2);
        picker.setLineSpacing(3.0f);
        picker.setCurtainColor(Color.WHITE);
        picker.setTextColor(Color.parseColor("#333333"));
        picker.setTextSize(20);
        // The listener is left empty; the value is only read from the picker when confirm is
        // tapped.
        picker.setOnOptionSelectListener(new OptionWheelPicker.OnOptionSelectListener() {
            @Override public void onOptionSelected(int position, String name) {
            }
        });
        picker.show();
    }

    /**
     * Supplies the item layout, holder and binding for the horizontal photo strip, and opens the
     * photo viewer on tap.
     */
    public class UserPhotoAdapter implements BaseRecyclerView.AdapterCallback<Photo, UserPhotoAdapter.UserPhotoViewHolder> {
        @Override public UserPhotoViewHolder createViewHolder(View itemView) {
            return new UserPhotoViewHolder(itemView);
        }

        @Override public int getLayoutId() {
            return R.layout.userinfo_photo_item;
        }

        @Override public void bindViewHolder(UserPhotoViewHolder holder, int position, Photo photo, int viewType) {
            // Binds each item's logo_url rather than its full photo, with 0 as the placeholder
            // argument.
            ImageLoader.loadImageNoPlaceholder(UserInfoActivity.this, photo.logo_url, 0, holder.photoImage);
        }

        /**
         * Passes the full userInfo.photos list even though the strip shows at most four; indexOf
         * relies on Photo equality and yields -1 when the item is not found. Delete is offered
         * only in editable mode, and the result returns with code 1620.
         */
        @Override public void onItemClick(View view, Photo photo) {
            Intent intent = new Intent(UserInfoActivity.this, PhotoDisplayActivity.class);
            intent.putExtra("photos", (ArrayList<Photo>) userInfo.photos);
            intent.putExtra("position", userInfo.photos.indexOf(photo));
            intent.putExtra("showDelete", editable);
            startActivityForResult(intent, 1620);
        }

        public class UserPhotoViewHolder extends RecyclerView.ViewHolder {

            public ImageView photoImage;

            public UserPhotoViewHolder(View itemView) {
                super(itemView);
                photoImage = (ImageView) itemView.findViewById(R.id.imageid);
            }
        }
    }

    /**
     * Builds a three-wheel date dialog with a cancel/confirm header; confirm joins year, month and
     * day with "-" into user_Birthday, then saves and dismisses.
     */
    public final void showBirthdayPicker() {
        View view = View.inflate(this, R.layout.view_custom_time_picker_header, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(50.0F)));
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        final ActivityDialogHelper datePicker = new ActivityDialogHelper(this);
        datePicker.setContentView(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                datePicker.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                user_Birthday = datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDay();
                // saveUserInfo runs before dismiss; it creates the progress dialog at once.
                saveUserInfo();
                datePicker.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        datePicker.setCancelable(true);
        datePicker.setLoop(true);
        datePicker.setSelectedTextColor(Color.WHITE);
        datePicker.setLineStyle(1);
        datePicker.setVisibleItemCount(2);
        datePicker.setLineSpacing(3.0f);

        CustomWheelView.DividerConfig config = new CustomWheelView.DividerConfig();
        config.setColor(Color.parseColor("#f2f2f2"));//线颜色
        config.setAlpha(255);//线透明度
        config.setThickness(0.0f);//线宽度
        datePicker.setDividerStyle(config);

        datePicker.setCurtainColor(Color.WHITE);
        datePicker.setTextColor(Color.parseColor("#333333"));
        datePicker.setTextSize(20);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;//返回月份，从0开始
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.showTips("", "", "");
        // Today's date goes to prepareWith, and 1 January 1900 to playWith.
        datePicker.prepareWith(year, month, day);
        datePicker.playWith(1900, 1, 1);
        // Stored birth fields are accepted only for years 1900–2049, months 1–12 and days 1–31;
        // otherwise, for example when birthYear is still 0 because no birthday was loaded, the
        // wheels start at 1970-1-1.
        if (birthYear > 1899 && birthYear < 2050 &&
            birthMonth > 0 && birthMonth < 13 && birthDay > 0 && birthDay < 32)
            datePicker.playWithOptions(birthYear, birthMonth, birthDay);
        else datePicker.playWithOptions(1970, 1, 1);
        datePicker.setCyclic(false);
        // Each wheel change rebuilds the header date text from the new value plus the other two
        // wheels' current values.
        datePicker.setMessageCallback(new ActivityDialogHelper.MessageCallback() {

            @Override public void onFirstAction(int position, String year) {
                datePicker.updateDateText(year + "-" + datePicker.getMonth() + "-" + datePicker.getDay());
            }

            @Override public void onSecondAction(int position, String month) {
                datePicker.updateDateText(datePicker.getYear() + "-" + month + "-" + datePicker.getDay());
            }

            @Override public void onThirdAction(int position, String day) {
                datePicker.updateDateText(datePicker.getYear() + "-" + datePicker.getMonth() + "-" + day);
            }
        });
        datePicker.show();
    }

    /**
     * The add button shows only when editable and fewer than four photos exist; the empty hint
     * shows only in read-only mode with no photos. The strip gets at most four items, so with six
     * photos subList(0, 4) is shown. userInfo.photos must be non-null.
     */
    public final void updatePhotoViews() {
        if (editable && userInfo.photos.size() < 4) addPhotoButton.setVisibility(View.VISIBLE);
        else addPhotoButton.setVisibility(View.GONE);
        if (!editable && ValidationUtils.isCollectionEmpty(userInfo.photos)) photoHintText.setVisibility(View.VISIBLE);
        else photoHintText.setVisibility(View.GONE);
        photoList.getItemAdapter().setItems(userInfo.photos.size() <= 4 ? userInfo.photos : userInfo.photos.subList(0, 4));
    }

    /**
     * Fills every row from userInfo and computes the completion counters: photos out of 2, basic
     * fields out of 3, details out of 2 and tags out of 1. Empty fields show a red prompt when
     * editable and a grey "未知" style placeholder otherwise.
     */
    public final void refreshUI() {
        avatarView.setUserIcon(0, userInfo.icon_url, userInfo.vip);
        updatePhotoViews();

        // One point for having an icon and one for having at least one photo, however many; three
        // photos plus an icon give "2/2".
        int photoCount = 0;
        if (ValidationUtils.isStringNotEmpty(userInfo.icon)) photoCount += 1;
        if (ValidationUtils.isCollectionNotEmpty(userInfo.photos)) photoCount += 1;
        photoCountText.setText(photoCount + "/2");

        int basicCount = 0;
        if (ValidationUtils.isStringNotEmpty(userInfo.name)) basicCount += 1;
        nicknameText.setText(userInfo.name);
        // Only the read-only view replaces an empty name; an editable empty name shows blank text.
        if (!editable && ValidationUtils.isStringEmpty(userInfo.name)) nicknameText.setText("未知");

        // A birthday counts only when its display string is non-empty; the numeric parts are
        // copied for the date picker.
        if (userInfo.birthday != null && ValidationUtils.isStringNotEmpty(userInfo.birthday.s)) {
            basicCount += 1;
            birthdayText.setText(userInfo.birthday.s);
            birthdayText.setTextColor(Color.parseColor("#8e9197"));
            birthYear = userInfo.birthday.y;
            birthMonth = userInfo.birthday.m;
            birthDay = userInfo.birthday.d;
        }
        else {
            birthdayText.setTextColor(Color.parseColor("#f55a45"));
            birthdayText.setText("设置你的生日");
            if (!editable) {
                birthdayText.setTextColor(Color.parseColor("#8e9197"));
                birthdayText.setText("未知");
            }
        }

        // gender is dereferenced here, so refreshUI expects a non-null value; anything other than
        // "male" or "female" gets the edit prompt and no point.
        if (userInfo.gender.equals("male") || userInfo.gender.equals("female")) {
            basicCount += 1;
            genderText.setText(userInfo.gender.equals("male") ? "男" : "女");
            genderText.setTextColor(Color.parseColor("#8e9197"));
        }
        else {
            genderText.setTextColor(Color.parseColor("#f55a45"));
            genderText.setText("设置你的性别");
        }
        // Applied after the prompt, so an empty gender in read-only mode shows "未知" instead of the
        // edit prompt.
        if (!editable && ValidationUtils.isStringEmpty(userInfo.gender)) {
            genderText.setTextColor(Color.parseColor("#8e9197"));
            genderText.setText("未知");
        }
        basicCountText.setText(basicCount + "/3");

        int detailCount = 0;

        // Counted once here; the next block only picks the text and colour.
        if (ValidationUtils.isStringNotEmpty(userInfo.location)) detailCount += 1;
        if (ValidationUtils.isStringNotEmpty(userInfo.location)) {
            locationText.setTextColor(Color.parseColor("#8e9197"));
            locationText.setText(userInfo.location);
        } else {
            locationText.setTextColor(Color.parseColor("#f55a45"));
            locationText.setText("来自哪里");
        }
        if (!editable && ValidationUtils.isStringEmpty(userInfo.location)) {
            locationText.setTextColor(Color.parseColor("#8e9197"));
            locationText.setText("未知");
        }

        if (ValidationUtils.isStringNotEmpty(userInfo.signature)) detailCount += 1;
        signatureText.setText(userInfo.signature);

        // A default signature still counts toward the detail score, but it is drawn in a different
        // grey.
        if (userInfo.is_default_signature) signatureText.setTextColor(Color.parseColor("#969696"));
        else signatureText.setTextColor(Color.parseColor("#8e9197"));
        // The empty-signature prompt overrides the colour chosen just above.
        if (!ValidationUtils.isStringNotEmpty(userInfo.signature)) {
            signatureText.setTextColor(Color.parseColor("#f55a45"));
            signatureText.setText("填写个人签名");
        }
        if (!editable && ValidationUtils.isStringEmpty(userInfo.signature)) {
            signatureText.setTextColor(Color.parseColor("#8e9197"));
            signatureText.setText("这个人很酷，什么也没留下");
        }
        detailCountText.setText(detailCount + "/2");

        // Names are joined with a trailing comma that is cut off afterwards: tags "a" and "b" give
        // "a,b". If every name is empty, tagText stays "" but the counter still reads "1/1".
        if (userInfo.tags_v2 != null && ValidationUtils.isCollectionNotEmpty(userInfo.tags_v2)) {
            tagCountText.setText("1/1");
            String tagText = "";
            for (UserInfo.UserTagV2 t : userInfo.tags_v2) {
                if (ValidationUtils.isStringNotEmpty(t.name)) tagText += t.name + ",";
            }

            if (tagText.contains(",")) tagText = tagText.substring(0, tagText.length() - 1);
            tagsText.setTextColor(Color.parseColor("#8e9197"));
            tagsText.setText(tagText);
        } else {
            if (!editable) {
                tagsText.setTextColor(Color.parseColor("#8e9197"));
                tagsText.setText("未知");
            } else {
                tagsText.setTextColor(Color.parseColor("#f55a45"));
                tagsText.setText("设置你的兴趣标签");
            }
            tagCountText.setText("0/1");
        }
    }

    /**
     * Refetches the whole profile, which also refreshes the tag row.
     */
    public final void reloadTags() {
        loadData();
    }

    /**
     * Runs one save as an AsyncTask. Its field initializers run when the task is created on the UI
     * thread, showing the progress dialog and capturing the current user. The background step
     * either uploads photos or sends profile fields; onPostExecute merges successful changes into
     * userInfo, refreshes, saves the user locally, reloads and broadcasts the edit.
     */
    public final void saveUserInfo() {
        AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {

            public User currentUser;
            public UserInfo newInfo;
            public Dialog progressDialog = AppUtil.showProgressDialog(UserInfoActivity.this, getString(R.string.send_ing));
            {
                currentUser = ServerHandler.getCurrentUser();
            }

            @Override public Boolean doInBackground(String... params) {
                // The photo branch returns before newInfo is created, so onPostExecute skips every
                // profile-field merge and only swaps the photo list.
                if (photosChanged) return uploadPhotoFiles();

                newInfo = new UserInfo();
                if (ValidationUtils.isStringNotEmpty(avatarPath)) {
                    // A false return from the avatar upload aborts the save without calling
                    // updateProfile; the result callback records the storage on the captured user.
                    if (!CloudAdapter.INSTANCE.getSignAndWriteFile(avatarPath, "qcloud", "user_icon", new CloudAdapter.UploadCallback() {
                        @Override public void onStart() {}

                        @Override public void onProgress(int progress) {}

                        @Override public void onResult(boolean success, UploadFile uploadFile) {
                            currentUser.storage = uploadFile.storage;
                        }

                        @Override public void onFail(String errText) {}
                    })) return false;
                    newInfo.icon = avatarPath;
                }
                else newInfo.icon = userInfo == null ? "" : userInfo.icon;

                // Each field prefers the pending edit and otherwise falls back to the loaded
                // value; signature and birthday are sent only as pending values, which may be
                // null.
                newInfo.name = ValidationUtils.isStringNotEmpty(newName) ? newName : (userInfo == null ? "" : userInfo.name);
                newInfo.signature = newSign;
                newInfo.location = ValidationUtils.isStringNotEmpty(newLocation) ? newLocation : (userInfo == null ? "" : userInfo.location);
                newInfo.age_zone = newAge > 0 ? newAge : (userInfo == null ? 0 : userInfo.age_zone);
                newInfo.gender = ValidationUtils.isStringNotEmpty(newGender) ? newGender : (userInfo == null ? "" : userInfo.gender);
                newInfo.user_birthday = user_Birthday;

                return ServerApi.updateProfile(currentUser, newInfo).getSuccess();
            }

            @Override public void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                AppUtil.safeDismiss(progressDialog);
                // On failure, userInfo is left as it was, but photosChanged and avatarPath are
                // still reset below, so a new avatar or photo must be picked again.
                if (success) {
                    // newPhotos becomes the live list; refreshUI below then redraws the strip from
                    // it.
                    if (photosChanged) userInfo.photos = newPhotos;
                    if (newInfo != null) {
                        userInfo.icon = newInfo.icon;
                        userInfo.name = newInfo.name;
                        // The signature is updated only for a non-empty pending value, which also
                        // clears the default flag.
                        if (ValidationUtils.isStringNotEmpty(newSign)) {
                            userInfo.signature = newSign;
                            userInfo.is_default_signature = false;
                        }
                        userInfo.age_zone = newInfo.age_zone;
                        userInfo.location = newInfo.location;
                        userInfo.gender = newInfo.gender;
                        userInfo.user_birthday = newInfo.user_birthday;
                    }
                    refreshUI();
                    if (newInfo != null) {
                        currentUser.setName(newInfo.name);
                        if (ValidationUtils.isStringNotEmpty(newSign)) {
                            currentUser.setSign(newSign);
                        }
                        currentUser.setIcon(newInfo.icon);
                    }
                    // Persists the captured user, including any storage value set by the avatar
                    // upload callback.
                    ServerHandler.saveUser(currentUser);

                    // Reloads from the server so the view matches the saved state, tells other
                    // subscribers that the profile changed and marks this screen's result as OK
                    // for its caller.
                    loadData();
                    EventBus.getDefault().post(new EditUserInfoEvent(""));
                    setResult(Activity.RESULT_OK);
                }
                // Reset whether or not the save succeeded.
                photosChanged = false;
                avatarPath = null;
            }
        };
        task.execute();
    }

    /**
     * For each pending photo, uploads the full image and then its thumbnail; the && skips the
     * thumbnail when the full upload fails, and either failure returns false with pendingPhotos
     * kept. photoStorage ends up as the value from the last thumbnail callback.
     */
    public final boolean uploadPhotoFiles() {
        if (ValidationUtils.isCollectionNotEmpty(pendingPhotos)) {
            for (Photo p : pendingPhotos) {
                CloudAdapter adapter = CloudAdapter.INSTANCE;
                if (!(adapter.getSignAndWriteFile(p.getPhotoPath(), "qcloud", "user_photo", null) &&
                    adapter.getSignAndWriteFile(p.getLogoPath(), "qcloud", "user_photo", new CloudAdapter.UploadCallback() {
                    @Override public void onStart() {}

                    @Override public void onProgress(int progress) {}

                    @Override public void onResult(boolean success, UploadFile uploadFile) {
                        photoStorage = uploadFile.storage;
                    }

                    @Override public void onFail(String errText) {}
                }))) return false;
            }
        }
        // Cleared before the server call, so these files are not uploaded again even if the photo
        // list request fails.
        pendingPhotos = null;
        // Sends the complete newPhotos list with the storage value; its boolean result becomes the
        // task result read by onPostExecute.
        return ServerApi.uploadPhotos(newPhotos, photoStorage);
    }
}
