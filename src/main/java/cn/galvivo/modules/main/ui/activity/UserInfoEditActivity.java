/*
 * Shows and edits one user's profile. loadData fetches a UserInfo for userId, and refreshUI paints
 * every row, the photo strip and the pendant list from it. Row taps open editor screens or
 * pickers, and their results land in pending fields such as newName, newSign, newGender,
 * user_Birthday and profession; each then calls saveUserInfo. SaveUserInfoTask builds a draft from
 * the pending values, falling back to userInfo, and uploads icons or photos through CloudAdapter
 * off the main thread. On success it copies the draft back, redraws, stores the current User,
 * reloads and posts EditUserInfoEvent. EventBus registration spans onCreate to onDestroy, so
 * pendant-pick and VIP-purchase events reload the profile.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.media3.PhotoImporter;
import app.util2.ImageLoader;
import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.EditUserInfoEvent;
import cn.galvivo.bean.eventbus.HeadPendantPickEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.UserInfo;
import cn.galvivo.modules.main.ui.dialog.BirthdayPickerDialog;
import cn.galvivo.modules.main.ui.dialog.GenderPickerDialog;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.CountrySelectActivity;
import cn.galvivo.ui.activity.EditIntroduceActivity;
import cn.galvivo.ui.activity.EditNickNameActivity;
import cn.galvivo.ui.activity.EditProfessionActivity;
import cn.galvivo.ui.activity.EditSignActivity;
import cn.galvivo.ui.activity.PhotoDisplayActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import cn.galvivo.callback.ActionCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import modules.DraggableModuleKt;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人资料页面。
 */
@Route(path = "/main/UserInfoEditActivity")
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    public RoundRectImageView avatarView;

    public TextView nameView, locationView, genderView, signatureView;

    public TextView birthdayView, interestsView;

    public BaseRecyclerView photoListView;

    // 功能属性
    public Vibrator vibrator;
    /**
     * Backed by the photos list below, so updatePhotoGrid changes what it shows by refilling that
     * list.
     */
    public UserPhotoAdapter photoAdapter;
    /**
     * Photos imported from freshly cropped local files that still await upload; uploadPhotoList
     * fills it and uploadPhotos sets it back to null once every upload has returned true.
     */
    public List<Photo> uploadPhotos;
    /**
     * Written by IconUploadCallback on a successful upload and read into the draft's icon in
     * SaveUserInfoTask.
     */
    public String iconServerPath;
    public String largeIconServerPath;
    /**
     * Path relative to AppConfig.externalDir of the cropped avatar; while non-empty, the next save
     * uploads the avatar instead of keeping the old icon. It is cleared after every save,
     * successful or not.
     */
    public String newIconPath;
    public String newLargeIconPath;
    /**
     * Storage value reported by the last logo upload in uploadPhotos, passed to
     * ServerApi.uploadPhotos with each photo list.
     */
    public String userDir = "";
    /**
     * Last profile returned by the server; null until the first load succeeds, and most handlers
     * dereference it.
     */
    public UserInfo userInfo;
    /**
     * Pending edits: an empty string means keep the server's value when SaveUserInfoTask builds
     * its draft.
     */
    public String profession = "", personalProfile = "";
    /**
     * Only values above zero replace age_zone in the draft, so -1 keeps the server's value.
     */
    public int newAge = -1;
    /**
     * Birthday chosen in the picker, joined as year-month-day from the dialog's three strings.
     */
    public String user_Birthday = "";
    public String newGender = "";

    public View introItem;
    public TextView profileView, professionView;

    public View professionItem;

    public View pendantContainer;
    public RecyclerView pendantListView;
    public TextView pendantDescView;
    public PendantAdapter pendantAdapter;

    public View addPhotoButton;
    /**
     * Backing list of photoAdapter; updatePhotoGrid refills it with at most the first four server
     * photos.
     */
    public ArrayList<Photo> photos = new ArrayList<>();

    public TextView basicInfoTab, personalInfoTab, accountInfoTab;
    public TextView basicProgressView, personalProgressView;
    public int userId;
    public String newName = "";
    public String newSign = "";
    public String newLocation = "";
    /**
     * Tag ids handed to the tag picker; onActivityResult only acts on its result when this has
     * been created.
     */
    public ArrayList<String> selectedTagIds;
    /**
     * Copied from the server birthday in refreshUI and used to preselect the date picker.
     */
    public int birthYear, birthMonth, birthDay;
    public View avatarItem, nicknameItem, birthdayItem, genderItem, signatureItem, locationItem, tagsItem;
    public ImageView selectedPendantIcon;
    /**
     * profileUpdated makes finish report RESULT_OK. photoChanged routes the next save to the
     * photo-upload branch and is reset after every save.
     */
    public boolean profileUpdated = false, photoChanged = false;
    /**
     * Complete photo list to send to the server; on success it replaces userInfo.photos.
     */
    public List<Photo> newPhotos;
    public TextView registrationTimeView;

    /**
     * The id travels as the int extra user_id, which initView reads when no data extra is present.
     */
    public static void showActivity(Context context, int userId) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("user_id", userId);
        PushJumpHandler.launchIntent(context, intent);
    }

    /**
     * initView must run before setListener, because it reads userId and creates the views and
     * adapters that setListener wires up; loadData runs last since it needs userId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_infomation_activity);
        initView();
        setListener();
        EventBus.getDefault().register(this);
        loadData();
    }

    /**
     * Balances the register call in onCreate so the bus stops delivering events to a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Another screen changed the user's pendants, so the profile is fetched again and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeadPendantPickEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadData();
    }

    /**
     * Reports RESULT_OK only after markProfileUpdated has run; SaveUserInfoTask sets the same
     * result on its own after a successful save.
     */
    @Override
    public void finish() {
        if (profileUpdated) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Resolves userId first: the "id" of the JSON string extra data when it is non-empty,
     * otherwise the int extra user_id, defaulting to 0. A JSON parse error is logged and leaves
     * userId at 0.
     */
    public final void initView() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        if (data == null || data.length() == 0) {
            userId = getIntent().getIntExtra("user_id", 0);
        } else {
            JSONObject json;
            try {
                json = new JSONObject(data);
                userId = json.optInt("id");
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        basicInfoTab = (TextView) findViewById(R.id.tv_basic_info_tab);
        personalInfoTab = (TextView) findViewById(R.id.tv_personal_info_tab);
        accountInfoTab = (TextView) findViewById(R.id.tv_account_info_tab);
        basicProgressView = (TextView) findViewById(R.id.tv_basic_bar);
        personalProgressView = (TextView) findViewById(R.id.tv_personal_bar);
        ((TextView) findViewById(R.id.tv_user_id)).setText("" + userId);
        avatarView = (RoundRectImageView) findViewById(R.id.iv_avatar);
        birthdayView = (TextView) findViewById(R.id.tv_birthday_value); // 生日 ：
        interestsView = (TextView) findViewById(R.id.tv_interest_value);

        photoListView = (BaseRecyclerView) findViewById(R.id.rl_photo_list);
        photoListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Adds a 12dp gap to the right of every photo thumbnail.
        photoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = AppUtil.dp2px(12);
            }
        });

        nameView = (TextView) findViewById(R.id.tv_nickname);
        locationView = (TextView) findViewById(R.id.tv_location_value);
        genderView = (TextView) findViewById(R.id.tv_gender_value);
        signatureView = (TextView) findViewById(R.id.tv_signature_value);


        avatarItem = findViewById(R.id.rl_avatar_container);  //头像
        nicknameItem = findViewById(R.id.rl_nickname_container);  //昵称
        birthdayItem = findViewById(R.id.rl_birthday_container); // 生日 ：
        genderItem = findViewById(R.id.rl_gender_container);  //性别
        signatureItem = findViewById(R.id.rl_signature_container); //个性签名
        locationItem = findViewById(R.id.rl_location_container);  //所在地
        tagsItem = findViewById(R.id.rl_interest_container); //兴趣标签
        introItem = findViewById(R.id.rl_intro_container); //自我介绍
        professionItem = findViewById(R.id.rl_profession_container); //从事行业
        addPhotoButton = findViewById(R.id.ib_add_photo);

        profileView = (TextView) findViewById(R.id.tv_intro_value);
        professionView = (TextView) findViewById(R.id.tv_profession_value);

        // 形象
        selectedPendantIcon = (ImageView) findViewById(R.id.iv_image);
        registrationTimeView = (TextView) findViewById(R.id.tv_registration_time_value);

        pendantContainer = findViewById(R.id.rl_img_container);
        pendantListView = (RecyclerView) findViewById(R.id.iv_list);
        pendantDescView = (TextView) findViewById(R.id.tv_pendant_note);

        pendantListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pendantListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = AppUtil.dp2px(12);
            }
        });
        // The adapter wraps the activity's photos list, so refills of that list show up after a
        // notify.
        photoAdapter = new UserPhotoAdapter(photos);
        photoListView.setAdapter(photoAdapter);
        // Its data arrives later through setNewData in refreshUI.
        pendantAdapter = new PendantAdapter(R.layout.pendants_view);
        pendantListView.setAdapter(pendantAdapter);
    }

    /**
     * Fetches the profile for userId and redraws on success. A null body or null data, or a
     * network failure, leaves the current userInfo and the screen unchanged; a failure is shown as
     * a toast. Until the first successful load a click only calls this again, because the click
     * handlers read userInfo.
     */
    public final void loadData() {
        ApiClient.getInstance().getApiService().getUserInfo(userId + "", "v2", "1").enqueue(new Callback<BaseResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserInfo>> call, Response<BaseResponse<UserInfo>> response) {
                if (response.body() != null && response.body().data != null) {
                    userInfo = response.body().data;
                    refreshUI();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserInfo>> call, Throwable t) {
                Toast.makeText(UserInfoEditActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only RESULT_OK with a non-null intent is handled. Each text editor's result becomes a
     * pending field and triggers a save; empty strings are ignored, so a field cannot be cleared
     * through this path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 4012) {
                String name = data.getStringExtra("name");
                if (ValidationUtils.isStringNotEmpty(name)) {
                    newName = name;
                    saveUserInfo();
                }
            }
            else if (requestCode == 1618) {
                String name = data.getStringExtra("select");
                if (ValidationUtils.isStringNotEmpty(name)) {
                    newLocation = name;
                    saveUserInfo();
                }
            }
            else if (requestCode == 4013) {
                String signature = data.getStringExtra("signature");
                if (ValidationUtils.isStringNotEmpty(signature)) {
                    newSign = signature;
                    saveUserInfo();
                }

            }
            else if (requestCode == 4007) {
                if (selectedTagIds != null) {
                    markProfileUpdated();
                    EventBus.getDefault().post(new EditUserInfoEvent(""));
                }
            }
            else if (requestCode == 1620) {
                newPhotos = (ArrayList<Photo>) data.getSerializableExtra("photos");
                photoChanged = true;
                saveUserInfo();
            } else if (requestCode == 4019) {
                String text = data.getStringExtra("text");
                if (ValidationUtils.isStringNotEmpty(text)) {
                    personalProfile = text;
                    saveUserInfo();
                }
            } else if (requestCode == 4020) {
                String text = data.getStringExtra("text");
                if (ValidationUtils.isStringNotEmpty(text)) {
                    profession = text;
                    saveUserInfo();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch reads userInfo, so until the first load has succeeded a tap only reloads it.
        if (null == userInfo) {
            loadData();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_avatar:
            case R.id.rl_avatar_container: {
                launchAvatarCrop();
                break;
            }

            case R.id.ib_add_photo: {
                launchPhotoCrop();
                break;
            }

            case R.id.rl_nickname_container:
            case R.id.tv_nickname:
                Intent editnameIntent = new Intent(this, EditNickNameActivity.class);
                editnameIntent.putExtra("name", userInfo.name);
                startActivityForResult(editnameIntent, 4012);
                break;

            case R.id.rl_location_container:
            case R.id.tv_location_value:
                //所在地
                Intent locationIntent = new Intent(this, CountrySelectActivity.class);
                startActivityForResult(locationIntent, 1618);
                break;
            case R.id.rl_gender_container:
            case R.id.tv_gender_value:
                onOptionPicker();
                break;
            case R.id.rl_signature_container:
            case R.id.tv_signature_value:
                Intent signIntent = new Intent(this, EditSignActivity.class);
                // A default signature is not prefilled, so the editor opens empty for users who
                // never set one.
                if (!userInfo.is_default_signature)
                    signIntent.putExtra("signature", userInfo.signature);
                startActivityForResult(signIntent, 4013);
                break;
            case R.id.rl_birthday_container:
            case R.id.tv_birthday_value: // 生日 ：
                showBirthdayPicker();
                break;

            case R.id.rl_interest_container:
            case R.id.tv_interest_value: {
                // A fresh list of the user's current tag ids on every open, passed to the picker
                // as its preselection.
                selectedTagIds = new ArrayList<>();
                Intent tagsIntent = new Intent(this, UserTagsActivity.class);
                if (ValidationUtils.isCollectionNotEmpty(userInfo.tags_v2)) {
                    for (UserInfo.UserTagV2 l : userInfo.tags_v2) {
                        selectedTagIds.add(l.id);
                    }
                }
                tagsIntent.putStringArrayListExtra("select_list", selectedTagIds);
                startActivityForResult(tagsIntent, 4007);
            }
            break;

            case R.id.rl_intro_container: {
                Intent introduceIntent = new Intent(this, EditIntroduceActivity.class);
                introduceIntent.putExtra("personal_profile", userInfo.personal_profile);
                startActivityForResult(introduceIntent, 4019);
                break;
            }

            case R.id.rl_profession_container: {
                Intent introduceIntent = new Intent(this, EditProfessionActivity.class);
                introduceIntent.putExtra("profession", userInfo.profession);
                startActivityForResult(introduceIntent, 4020);
                break;
            }
            // Logs the VIP click with the user's vip value, then opens the VIP center with the
            // source "detail_user".
            case R.id.tv_vip:
            case R.id.tv_no_vip:
                JSONObject jo = new JSONObject();
                try {
                    jo.put("vip", userInfo.vip);
                    ColorvEvent.onEvent(100700, ColorvEvent.EVENT_SER_BUY_VIP.values().length,ColorvEvent.EVENT_SER_BUY_VIP.click_vip.ordinal(), jo);
                    NewVipCenterActivity.showActivity(this, "detail_user");
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                break;
        }
    }

    /**
     * Opens the gender dialog preselected with the current gender. A choice is stored in newGender
     * and saved at once.
     */
    public void onOptionPicker() {
        String gender = userInfo != null ? userInfo.gender : null;
        GenderPickerDialog dialog = new GenderPickerDialog(UserInfoEditActivity.this, gender);
        dialog.setListener(new GenderPickerDialog.GenderSelectListener() {
            @Override
            public void onGenderSelected(String s) {
                newGender = s;
                saveUserInfo();
            }
        });
        dialog.show();

    }

    /**
     * Paints every section from userInfo, which must be non-null. Each text row uses one of two
     * styles: a stored value in one color with normal weight, or a prompt in another color in fake
     * bold.
     */
    public final void refreshUI() {

        updatePhotoGrid();

        if (ValidationUtils.isStringEmpty(userInfo.icon_url)) {
            avatarView.setImageResource(R.mipmap.default_avatar);
        } else {
            ImageLoader.loadImage(UserInfoEditActivity.this, userInfo.icon_url, R.mipmap.default_avatar, avatarView);
        }

        updateSelectedPendant();

        // Marks as selected the pendant whose id equals selected_pendant's id; when nothing is
        // selected, the flags are left as the server sent them.
        if (ValidationUtils.isCollectionNotEmpty(userInfo.pendants)) {
            pendantContainer.setVisibility(View.VISIBLE);
            if (userInfo.selected_pendant != null) {
                for (UserInfo.Pendants l : userInfo.pendants) {
                    l.isSelect = userInfo.selected_pendant.id.equals(l.id);
                }
            }
            if (pendantAdapter != null) {
                pendantAdapter.setNewData(userInfo.pendants);
            }
        } else {
            pendantContainer.setVisibility(View.GONE);
        }

        if (ValidationUtils.isStringNotEmpty(userInfo.name)) {
            nameView.setText(userInfo.name);
        }

        // Only "male" and "female" are shown, as 男 and 女; any other value, including null, shows
        // the prompt.
        if (TextUtils.equals(userInfo.gender, "male") || TextUtils.equals(userInfo.gender, "female")) {
            genderView.setText(userInfo.gender.equals("male") ? "男" : "女");
            genderView.setTextColor(Color.parseColor("#FF898F9B"));
            genderView.getPaint().setFakeBoldText(false);
        } else {
            genderView.setTextColor(Color.parseColor("#FF1A1A1C"));
            genderView.setText("请选择你的性别！");
            genderView.getPaint().setFakeBoldText(true);
        }

        if (userInfo.birthday != null && ValidationUtils.isStringNotEmpty(userInfo.birthday.s)) {
            birthdayView.setText(userInfo.birthday.s);
            birthdayView.setTextColor(Color.parseColor("#FF898F9B"));
            birthdayView.getPaint().setFakeBoldText(false);
            // The picker fields are only overwritten when a birthday string exists, otherwise they
            // keep earlier values.
            birthYear = userInfo.birthday.y;
            birthMonth = userInfo.birthday.m;
            birthDay = userInfo.birthday.d;
        } else {
            birthdayView.setTextColor(Color.parseColor("#FF1A1A1C"));
            birthdayView.setText("你的生日是哪天？");
            birthdayView.getPaint().setFakeBoldText(true);
        }

        if (ValidationUtils.isStringNotEmpty(userInfo.signature)) {
            signatureView.setTextColor(Color.parseColor("#FF898F9B"));
            signatureView.setText(userInfo.signature);
            signatureView.getPaint().setFakeBoldText(false);
        } else {
            signatureView.setTextColor(Color.parseColor("#FF1A1A1C"));
            signatureView.setText("展现你的个性吧！");
            signatureView.getPaint().setFakeBoldText(true);
        }
        // Shows completed over total, e.g. 3 and 5 give "3/5".
        basicProgressView.setText("" + userInfo.base_complete_count + "/" + userInfo.base_total_count);

        basicInfoTab.getPaint().setFakeBoldText(true);
        personalInfoTab.getPaint().setFakeBoldText(true);
        accountInfoTab.getPaint().setFakeBoldText(true);
        basicInfoTab.setText("基本信息");
        personalInfoTab.setText("个人信息");
        accountInfoTab.setText("账号信息");

        basicProgressView.getPaint().setFakeBoldText(true);

        if (ValidationUtils.isStringNotEmpty(userInfo.location)) {
            locationView.setTextColor(Color.parseColor("#FF898F9B"));
            locationView.setText(userInfo.location);
            locationView.getPaint().setFakeBoldText(false);
        } else {
            locationView.setTextColor(Color.parseColor("#FF1A1A1C"));
            locationView.setText("你在哪里？");
            locationView.getPaint().setFakeBoldText(true);
        }

        if (ValidationUtils.isStringNotEmpty(userInfo.profession)) {
            professionView.setTextColor(Color.parseColor("#FF898F9B"));
            professionView.setText(userInfo.profession);
            professionView.getPaint().setFakeBoldText(false);
        } else {
            professionView.setTextColor(Color.parseColor("#FF1A1A1C"));
            professionView.setText("你从事什么职业？");
            professionView.getPaint().setFakeBoldText(true);
        }


        if (ValidationUtils.isStringNotEmpty(userInfo.personal_profile)) {
            profileView.setTextColor(Color.parseColor("#FF898F9B"));
            profileView.setText(userInfo.personal_profile);
            profileView.getPaint().setFakeBoldText(false);
        } else {
            profileView.setTextColor(Color.parseColor("#FF1A1A1C"));
            profileView.setText("想让更多人认识你吗？");
            profileView.getPaint().setFakeBoldText(true);
        }

        if (ValidationUtils.isCollectionNotEmpty(userInfo.tags_v2)) {
            StringBuilder builder = new StringBuilder();
            for (UserInfo.UserTagV2 tag : userInfo.tags_v2) {
                if (ValidationUtils.isStringNotEmpty(tag.name)) {
                    builder.append(tag.name).append("，");
                }
            }

            // Drops the trailing separator: tags "a" and "b" build "a，b，", which becomes "a，b". If
            // every tag name is empty, the row shows an empty string in the filled style.
            if (builder.toString().contains("，")){
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
            interestsView.setTextColor(Color.parseColor("#FF898F9B"));
            interestsView.setText(builder.toString());
            interestsView.getPaint().setFakeBoldText(false);
        } else {
            interestsView.setTextColor(Color.parseColor("#FF1A1A1C"));
            interestsView.setText("你有哪些兴趣？");
            interestsView.getPaint().setFakeBoldText(true);
        }

        personalProgressView.setText("" + userInfo.person_complete_count + "/" + userInfo.person_total_count);
        personalProgressView.getPaint().setFakeBoldText(true);

        //注册时间
        registrationTimeView.setText(userInfo.registration_time);

    }

    /**
     * Points every value view and its container row at onClick, then sets up the adapters, which
     * needs the views bound by initView.
     */
    public final void setListener() {
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        interestsView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);

        avatarItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        signatureItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);
        tagsItem.setOnClickListener(this);
        introItem.setOnClickListener(this);
        professionItem.setOnClickListener(this);

        addPhotoButton.setOnClickListener(this);

        setupAdapters();
    }

    /**
     * Enables drag reordering of the photo strip, with a 100ms vibration when a drag starts, and
     * connects pendant and photo taps.
     */
    public final void setupAdapters() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        photoAdapter.getDraggableModule().setDragEnabled(true);
        photoAdapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                vibrator.vibrate(100);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                photoAdapter.notifyDataSetChanged();
                // The adapter holds at most the first four photos, so the server photos beyond its
                // size are appended unchanged. For example, with six photos the reordered four are
                // followed by photos five and six.
                final List<Photo> ordered = new ArrayList<>(photoAdapter.getData());
                if (userInfo != null && userInfo.photos != null && userInfo.photos.size() > ordered.size()) {
                    ordered.addAll(userInfo.photos.subList(ordered.size(), userInfo.photos.size()));
                }
                // 拖动排序后同步照片顺序
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    public Object doInBackground(Object... objects) {
                        ServerApi.uploadPhotos(ordered, userDir);
                        return null;
                    }
                }.execute();
            }
        });
        photoAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> onPhotoChildClick(baseQuickAdapter, view, position));

        pendantAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes userInfo.pendants, the same list refreshUI handed to the
                // adapter. Tapping the selected pendant clears the selection; tapping another
                // selects it and clears the rest, then the choice is saved.
                if (ValidationUtils.isCollectionNotEmpty(userInfo.pendants)) {
                    for (int i = 0; i < userInfo.pendants.size(); i++) {
                        UserInfo.Pendants l = userInfo.pendants.get(i);
                        if (i == position) {
                            l.isSelect = !l.isSelect;
                            if (l.isSelect){
                                userInfo.selected_pendant=l;
                            }else {
                                userInfo.selected_pendant=null;
                            }

                        } else {
                            l.isSelect = false;
                        }
                    }
                    pendantAdapter.notifyDataSetChanged();
                    saveUserInfo();
                }

            }
        });
    }

    /**
     * Only the thumbnail image reacts. The viewer gets the full server list, and the adapter
     * position matches it because the strip shows that list's first items in order.
     */
    private void onPhotoChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (view.getId() == R.id.iv_photo) {
            Intent intent = new Intent(this, PhotoDisplayActivity.class);
            intent.putExtra("photos", (ArrayList<Photo>) userInfo.photos);
            intent.putExtra("position", position);
            intent.putExtra("showDelete", true);
            startActivityForResult(intent, 1620);
        }
    }

    /**
     * Shows each pendant's icon and name, with the check mark visible only while isSelect is true.
     */
    public class PendantAdapter extends BaseQuickAdapter<UserInfo.Pendants, BaseViewHolder> {

        public PendantAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(BaseViewHolder viewHolder, UserInfo.Pendants l) {
            if (l.isSelect) {
                viewHolder.setVisible(R.id.iv_selected, true);
            } else {
                viewHolder.setVisible(R.id.iv_selected, false);
            }
            ImageView headImageView = (ImageView) viewHolder.getView(R.id.iv_pendant);
            ImageLoader.loadImageNoPlaceholder(UserInfoEditActivity.this, l.icon_url, 0, headImageView);
            viewHolder.setText(R.id.tv_name, l.name);
        }
    }

    /**
     * Allows dates from 1900-01-01 up to today; one is added to Calendar.MONTH because it counts
     * months from 0.
     */
    public final void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        BirthdayPickerDialog dialog = new BirthdayPickerDialog(this);
        dialog.setMinDate(1900, 1,1);
        dialog.setMaxDate(curYear,curMonth,curDay);
        // The stored date is preselected only if each part is in a plausible range; otherwise the
        // picker starts at 1970-1-1. For example, before any birthday loads, birthYear is 0 and
        // 1970-1-1 is used.
        if (birthYear > 1899 && birthYear < 2050 && birthMonth > 0 && birthMonth < 13 && birthDay > 0 && birthDay < 32) {
            dialog.setSelectedDate(birthYear, birthMonth, birthDay);
        }else {
            dialog.setSelectedDate(1970,1,1);
        }


        dialog.setListener(new BirthdayPickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String s, String s1, String s2) {
                user_Birthday = s + "-" + s1 + "-" + s2;
                saveUserInfo();
            }
        });
        dialog.show();

    }

    /**
     * Shows the selected pendant's icon and description, or hides the icon and clears the text
     * when none is selected.
     */
    public final void updateSelectedPendant() {
        if (userInfo.selected_pendant != null) {
            ImageLoader.loadImageNoPlaceholder(UserInfoEditActivity.this, userInfo.selected_pendant.icon_url, 0, selectedPendantIcon);
            selectedPendantIcon.setVisibility(View.VISIBLE);
            pendantDescView.setText(userInfo.selected_pendant.desc);
        } else {
            selectedPendantIcon.setVisibility(View.GONE);
            pendantDescView.setText("");
        }
    }

    /**
     * Copies at most four server photos into the strip; the add button is hidden once four are
     * shown. For example, three photos keep it visible. A null or empty list empties the adapter.
     */
    public final void updatePhotoGrid() {
        if (userInfo!=null&&!ValidationUtils.isCollectionEmpty(userInfo.photos)){
            photos.clear();
            photos.addAll(userInfo.photos.size() <= 4 ? userInfo.photos : userInfo.photos.subList(0, 4));
            if (photos.size() > 3) {
                addPhotoButton.setVisibility(View.GONE);
            } else {
                addPhotoButton.setVisibility(View.VISIBLE);
            }
            if (photoAdapter !=null){
                photoAdapter.setList(photos);
                photoAdapter.notifyDataSetChanged();
            }

        }else {
            if (photoAdapter !=null){
                photoAdapter.setList(Collections.emptyList());
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes finish report RESULT_OK and fetches the profile again.
     */
    public final void markProfileUpdated() {
        profileUpdated = true;
        loadData();
    }

    /**
     * Each call creates a new task, whose constructor shows a progress dialog on the calling
     * thread; the pending fields are read when the task runs.
     */
    public final void saveUserInfo() {
        new SaveUserInfoTask(this).execute();
    }


    /**
     * Registers the thumbnail as a child-click view so onPhotoChildClick fires, and supplies the
     * draggable module used by setupAdapters.
     */
    public class UserPhotoAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> implements DraggableModule {

        public UserPhotoAdapter(ArrayList<Photo> dataList) {
            super(R.layout.user_photo_thumbnail_view, dataList);
            addChildClickViewIds(R.id.iv_photo);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, Photo photo) {
            if(baseViewHolder!=null&&photo!=null) {
                ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv_photo);

                ImageLoader.loadImageNoPlaceholder(UserInfoEditActivity.this, photo.logo_url, 0, imageView);
            }
        }

        @Override
        public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return DraggableModuleKt.createDraggableModule(this, baseQuickAdapter);
        }
    }

    /**
     * Runs on the save task's background thread. Each pending photo's full image and logo are
     * uploaded separately; their callbacks store the server paths on the Photo, and the logo
     * callback also stores userDir. If either call returns false, it stops with false and keeps
     * uploadPhotos; otherwise it clears uploadPhotos and sends newPhotos.
     */
    public final boolean uploadPhotos() {
        LogUtil.d("UserInfoEditActivity---", "updatePhoto, newPhotos = " + newPhotos + ", uploadPhotos = " + uploadPhotos);

        if (ValidationUtils.isCollectionNotEmpty(uploadPhotos)) {
            for (Photo photo : uploadPhotos) {
                UploadFile photoUploadFile = new UploadFile();
                photoUploadFile.path=photo.getPhotoPath();
                List<UploadFile> photoList = new ArrayList<>();
                photoList.add(photoUploadFile);
                 boolean uploadResultPhoto = CloudAdapter.INSTANCE.getSignAndUpload(photoList, "qcloud", "user_photo", new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onResult(boolean b, UploadFile u) {
                        if  (b){
                            photo.serverPhotoPath=photoUploadFile.serverPath;
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });

                UploadFile photoLogoUploadFile = new UploadFile();
                photoLogoUploadFile.path=photo.getLogoPath();
                List<UploadFile> photoLogoList = new ArrayList<>();
                photoLogoList.add(photoLogoUploadFile);
                boolean uploadResultLogo = CloudAdapter.INSTANCE.getSignAndUpload(photoLogoList, "qcloud", "user_photo", new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onResult(boolean b, UploadFile u) {
                        userDir = u.storage;
                        if  (b){
                            photo.serverLogoPath=photoLogoUploadFile.serverPath;
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
                if (!uploadResultPhoto||!uploadResultLogo){
                    return false;
                }
            }
        }
        uploadPhotos = null;
        return ServerApi.uploadPhotos(newPhotos, userDir);
    }

    /**
     * Starts the square 640x640 crop screen under a fresh action code, then registers a listener
     * for that code. The listener finishes the crop activity whether the crop is cancelled or
     * completed.
     */
    public final void launchAvatarCrop() {
        final String actCode = AppUtil.getUUID();
        Intent intentCrop = new Intent(this, UserPhotoCropActivity.class);
        intentCrop.putExtra(IntentActCodeKey, actCode);
        intentCrop.putExtra("isSquare", true);
        intentCrop.putExtra("photowidth", 640);  //头像保存大图
        intentCrop.putExtra("photoheight", 640);
        startActivity(intentCrop);
        ActivityDispatchManager.INS.setDispatchListener(actCode, new ActivityDispatchManager.DispatchListener() {
            @Override
            public void onCancel(BaseActivity activity) {
                activity.finish();
            }

            @Override
            public void onResult(BaseActivity activity, Object data) {
                activity.finish();
                Bitmap bitmap = (Bitmap) data;
                // Writes two JPEGs at quality 80 under users/<4 chars>/<uuid>.jpg: the bitmap
                // scaled by 1f/4 as the small icon, and the full bitmap as the large icon.
                newIconPath = "users/" + AppUtil.getUUID().substring(0, 4) + "/" + AppUtil.getUUID()+".jpg";
                Bitmap smallThumbnailBitmap = ImageUtil.INS.getScaleImage(bitmap, 1f / 4, 0);
                boolean saveSmallIconResult=ImageUtil.INS.saveBitmapToFile(smallThumbnailBitmap, AppConfig.externalDir + newIconPath, 80);
                newLargeIconPath ="users/" + AppUtil.getUUID().substring(0, 4) + "/" + AppUtil.getUUID()+".jpg";
                boolean saveLargeIconResult=ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + newLargeIconPath, 80);
                // Saves only when both files were written; otherwise newIconPath is cleared so the
                // next save keeps the old icon.
                if (saveSmallIconResult&&saveLargeIconResult){
                    saveUserInfo();
                } else {
                    newIconPath = null;
                }
            }
        });
    }


    /**
     * Same crop hand-off as the avatar, asking for 960x720. The saved file has no extension, and
     * once imported it is saved through the photo branch.
     */
    public final void launchPhotoCrop() {
        final String actCode = AppUtil.getUUID();
        Intent intentCrop = new Intent(this, UserPhotoCropActivity.class);
        intentCrop.putExtra(IntentActCodeKey, actCode);
        intentCrop.putExtra("isSquare", true);
        intentCrop.putExtra("photowidth", 960);
        intentCrop.putExtra("photoheight", 720);
        startActivity(intentCrop);
        ActivityDispatchManager.INS.setDispatchListener(actCode, new ActivityDispatchManager.DispatchListener() {
            @Override
            public void onCancel(BaseActivity activity) {
                activity.finish();
            }

            @Override
            public void onResult(BaseActivity activity, Object data) {
                activity.finish();
                Bitmap bitmap = (Bitmap) data;
                String photoPath = "users/" + AppUtil.getUUID().substring(0, 4) + "/" + AppUtil.getUUID();
                if (ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + photoPath, 80)) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(AppConfig.externalDir + photoPath);
                    uploadPhotoList(paths, new ActionCallback() {
                        @Override
                        public void call(Object... args) {
                            saveUserInfo();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a loading dialog, resets uploadPhotos and imports each path on a new thread, skipping
     * paths that give no Photo. When the loop ends, the callback runs and the dialog is dismissed
     * on the UI thread, even if no photo was imported.
     */
    public final void uploadPhotoList(final ArrayList<String> paths, final ActionCallback callback) {
        final Dialog dialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.loading));
        uploadPhotos = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    Photo photo = PhotoImporter.obtainPhoto(path);
                    if (photo == null) continue;
                    photoChanged = true;
                    if (uploadPhotos != null) uploadPhotos.add(photo);
                    // newPhotos is rebuilt on every iteration from userInfo.photos plus the
                    // current photo.
                    newPhotos = new ArrayList<Photo>();
                    for (int i = 0; i < userInfo.photos.size(); i++) {
                        newPhotos.add(userInfo.photos.get(i));
                    }
                    newPhotos.add(photo);
                }

                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.call();
                        AppUtil.safeDismiss(dialog);
                    }
                });
            }
        }).start();
    }

    /**
     * Saves either the photo list or the profile fields, depending on photoChanged. The
     * constructor runs on the caller's thread, showing the progress dialog and reading the current
     * User used for the profile update.
     */
    public class SaveUserInfoTask extends AsyncTask<String, String, Boolean> {

        public UserInfo userInfoDraft;
        public User currentUser;
        public Dialog progressDialog;
        public final UserInfoEditActivity owner;

        public SaveUserInfoTask(UserInfoEditActivity owner) {
            super();
            this.owner = owner;
            progressDialog = AppUtil.showProgressDialog(owner, owner.getString(R.string.clipping));
            currentUser = ServerHandler.getCurrentUser();

        }

        @Override
        public Boolean doInBackground(String... strings) {
            LogUtil.d("UserInfoEditActivity---", "save doInBackground, photoChange = " + photoChanged + ", newIconPath = " + newIconPath + ", newLargeIconPath = " + newLargeIconPath);
            if (photoChanged) {
                return uploadPhotos();
            } else {
                userInfoDraft = new UserInfo();
                // A pending avatar uploads the small and large icons. Their callbacks write the
                // server paths into the activity fields, which go into the draft only if both
                // calls return true; otherwise the save fails.
                if (ValidationUtils.isStringNotEmpty(newIconPath)) {
                    UploadFile iconUploadFile = new UploadFile();
                    iconUploadFile.path=newIconPath;
                    List<UploadFile> iconList = new ArrayList<>();
                    iconList.add(iconUploadFile);
                     boolean uploadResultIcon = CloudAdapter.INSTANCE.getSignAndUpload(iconList, "qcloud", "user_icon",new IconUploadCallback(this,iconUploadFile));

                    UploadFile largeIconUploadFile = new UploadFile();
                    largeIconUploadFile.path=newLargeIconPath;
                    List<UploadFile> largeIconList = new ArrayList<>();
                    largeIconList.add(largeIconUploadFile);
                    boolean uploadResultLargeIcon = CloudAdapter.INSTANCE.getSignAndUpload(largeIconList, "qcloud", "user_icon", new LargeIconUploadCallback(this, largeIconUploadFile));

                    if (uploadResultIcon&&uploadResultLargeIcon){
                        userInfoDraft.icon=iconServerPath;
                        userInfoDraft.largeIcon=largeIconServerPath;
                    }else{
                        return false;
                    }
                } else {
                    // Without a new avatar the draft keeps the server's icons.
                    if (userInfo != null) {
                        userInfoDraft.icon = userInfo.icon;
                    }
                    userInfoDraft.largeIcon = userInfo.largeIcon;

                }
                // Each field takes the pending value when non-empty, otherwise the server's. A
                // default signature is sent as an empty string rather than as the user's own.
                userInfoDraft.name = ValidationUtils.isStringNotEmpty(newName) ? newName : userInfo.name;
                userInfoDraft.signature = ValidationUtils.isStringNotEmpty(newSign) ? newSign : userInfo.is_default_signature ? "" : userInfo.signature;
                userInfoDraft.location = ValidationUtils.isStringNotEmpty(newLocation) ? newLocation : userInfo.location;
                userInfoDraft.age_zone = newAge > 0 ? newAge : userInfo.age_zone;

                userInfoDraft.gender = ValidationUtils.isStringNotEmpty(newGender) ? newGender : userInfo.gender;
                userInfoDraft.user_birthday = ValidationUtils.isStringNotEmpty(user_Birthday) ? user_Birthday : userInfo.user_birthday;
                userInfoDraft.personal_profile = ValidationUtils.isStringNotEmpty(personalProfile) ? personalProfile : userInfo.personal_profile;
                userInfoDraft.profession = ValidationUtils.isStringNotEmpty(profession) ? profession : userInfo.profession;
                userInfoDraft.selected_pendant = userInfo.selected_pendant;
                LogUtil.d("dbg", "ServerInterfaceHandler storage: " + currentUser.storage);
                // The task's result is the success flag of the profile update.
                return ServerApi.updateProfile(currentUser, userInfoDraft).getSuccess();
            }
        }


        /**
         * Runs on the main thread. On success, the draft's values are copied into userInfo, and
         * the current User's name, signature and icon are updated and stored. The profile is then
         * reloaded and the change broadcast. In the photo branch userInfoDraft stays null, so only
         * the photo list is copied.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            AppUtil.safeDismiss(progressDialog);
            LogUtil.d("UserInfoEditActivity---", "save onPostExecute, photoChange = " + photoChanged);

            if (result) {
                if (photoChanged) {
                    userInfo.photos = newPhotos;
                }

                if (userInfoDraft != null) {
                    userInfo.icon = userInfoDraft.icon;
                    userInfo.name = userInfoDraft.name;
                    if (ValidationUtils.isStringNotEmpty(newSign)) {
                        userInfo.signature = newSign;
                        userInfo.is_default_signature = false;
                    }
                    userInfo.age_zone = userInfoDraft.age_zone;
                    userInfo.location = userInfoDraft.location;
                    userInfo.gender = userInfoDraft.gender;
                    userInfo.user_birthday = userInfoDraft.user_birthday;
                    userInfo.personal_profile = userInfoDraft.personal_profile;
                    userInfo.selected_pendant = userInfoDraft.selected_pendant;
                    userInfo.profession = userInfoDraft.profession;
                }
                refreshUI();
                if (userInfoDraft != null) {
                    currentUser.setName(userInfoDraft.name);
                    if (ValidationUtils.isStringNotEmpty(newSign)) {
                        currentUser.setSign(newSign);
                    }
                    currentUser.setIcon(userInfoDraft.icon);
                }
                ServerHandler.saveUser(currentUser);
                loadData();
                EventBus.getDefault().post(new EditUserInfoEvent(""));
                owner.setResult(RESULT_OK);
            }

            // Reset whatever the result; pending text fields such as newName are not reset and
            // keep overriding the server's values in later saves.
            photoChanged = false;
            newIconPath = null;
        }
    }

    /**
     * Upload callback for the small avatar: it copies the reported storage onto the task's current
     * User and, on success, stores the server path in the owning activity's iconServerPath.
     */
    public static class IconUploadCallback implements CloudAdapter.UploadCallback {

        public final SaveUserInfoTask task;
        public final UploadFile uploadFile;
        public IconUploadCallback(SaveUserInfoTask task, UploadFile uploadFile) {
            this.task = task;
            this.uploadFile = uploadFile;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onResult(boolean r, UploadFile u) {
            task.currentUser.storage = u.storage;
            if  (r){
                ((UserInfoEditActivity)task.owner).iconServerPath=uploadFile.serverPath;
            }
        }

        @Override
        public void onFail(String msg) {

        }
    }

    /**
     * Upload callback for the large avatar: on success it stores the server path in
     * largeIconServerPath and leaves storage untouched.
     */
    public static class LargeIconUploadCallback implements CloudAdapter.UploadCallback {

        public final SaveUserInfoTask task;
        public final UploadFile uploadFile;

        public LargeIconUploadCallback(SaveUserInfoTask task, UploadFile uploadFile) {
            this.task = task;
            this.uploadFile = uploadFile;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onResult(boolean r, UploadFile u) {
            if  (r){
                ((UserInfoEditActivity)task.owner).largeIconServerPath=uploadFile.serverPath;
            }
        }

        @Override
        public void onFail(String msg) {

        }
    }
}
