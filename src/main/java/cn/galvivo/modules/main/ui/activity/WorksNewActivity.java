/*
 * Builds a works hub screen: a cover and count for the newest local work, server-supplied counts
 * for uploads, fixed photos, materials and favourites, and tiles that open the matching screens.
 * onCreate inflates the layout, registers with EventBus and creates the managers, then runs
 * initView before bindListener because the listeners need the views. Each onStart first recomputes
 * the local preview, which sets mWork, and then requests server counts, which set videoRoute and
 * the upload cover. Clicks, the hint banner and the cloud-storage dialog event all read that
 * shared state, so they act on whatever the last refresh chose.
 */
package cn.galvivo.modules.main.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics2.StatUtil;

import app.business.WorkMenuController;
import app.business.WorksManager;
import app.draft.DraftManager;
import app.media3.DraftNavigator;
import app.richtext.ShortFilmConverter;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.Works;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.RefreshMessagePointEvent;
import cn.galvivo.modules.main.model.bean.WorkDraftCountInfo;
import cn.galvivo.modules.main.ui.dialog.CloudStorageDialog;
import cn.galvivo.modules.main.ui.event.ShowBuyCloudDialogEvent;
import cn.galvivo.modules.main.ui.fragment.WorksNewCloudFragment;
import cn.galvivo.modules.oldphoto.activity.FixedPhotoActivity;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.ui.activity.MyFavActivity;
import cn.galvivo.ui.activity.MyMaterialActivity;
import cn.galvivo.ui.activity.NewRubbishActivity;
import cn.galvivo.ui.activity.MyShareActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 作品页（草稿箱、上传作品、老照片修复、素材、收藏）
 */
public class WorksNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views are looked up once in initView and reused by every refresh and click handler.
     */
    public TopBar topBar;
    public TextView hintText;
    public TextView closeHint;
    public LinearLayout ll_tip;

    public ConstraintLayout cl_video;
    public TextView tv_video_cnt;
    public RoundRectImageView img_video;
    public RelativeLayout rl_draft;
    public TextView tv_upload_cnt;
    public RoundRectImageView img_upload;
    public RelativeLayout rl_upload;
    public RelativeLayout rl_photo;
    public TextView tv_photo_fixed_cnt;
    public RelativeLayout rl_material;
    public TextView tv_material_cnt;
    public RelativeLayout rl_cllection;
    public TextView tv_collection_cnt;
    public ImageView img_notice;

    /**
     * Reads the local draft and works lists that refreshWorksPreview merges into one count and one
     * cover.
     */
    public WorksManager worksManager;
    //打开本地作品
    public WorkMenuController menuController;
    //作品条目
    public Works mWork;

    public WorksNewCloudFragment cloudFragment;

    /**
     * Jump route for the uploaded-work cover, filled only when the server response has an upload
     * preview; until then tapping that cover does nothing.
     */
    public Map<?, ?> videoRoute;

    /**
     * Kept so a later dialog request can dismiss the previous one before creating another.
     */
    public CloudStorageDialog cloudDialog;

    //提示语
    public final String hintTextValue = "自08月07日起，本地作品合并到草稿箱。";
    //需要改色的起始位置
    public final int startHintIndex = hintTextValue.indexOf("本地作品");
    /**
     * With startHintIndex these give the span that updateHintView colours red; in the hint string
     * the phrase starts at index 9 and is 4 characters long, so the span covers 9 up to 13.
     */
    public final int hintTextLength = "本地作品".length();

    /**
     * Plain launcher with no extras; a non-activity Context may need a new-task flag to start an
     * activity.
     */
    public static void showActivity(Context activity) {
        Intent intent = new Intent(activity, WorksNewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_works_new);
        // Records the page view once per creation, not on each return to the screen.
        StatUtil.onEvent(53720001);
        // Needed so showBuyCloudDialog receives ShowBuyCloudDialogEvent; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);
        worksManager = new WorksManager();
        menuController = new WorkMenuController(this, null);

        //初始化布局
        initView();

        //绑定事件
        bindListener();
    }

    @Override
    public void onDestroy() {
        // Unregistering before teardown stops EventBus from delivering events to a destroyed
        // activity and from keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Refreshing in onStart rather than onCreate picks up drafts and counts changed on screens
        // opened from here.
        super.onStart();
        //设置作品预览图&数量
        refreshWorksPreview();
        //更新数字
        loadDraftCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarRightBtn:
                StatUtil.onEvent(53720003);
                Intent intent = new Intent(this, NewRubbishActivity.class);
                intent.putExtra("isDraft", false);
                // Opens the bin for non-draft works, with request code 1060 and isDraft set to
                // false.
                startActivityForResult(intent, 1060);
                break;
            case R.id.img_close_hint:
                // Storing false makes the dismissal permanent, since updateHintView checks this
                // flag before showing the banner again.
                MyPreference.INSTANCE.setAttributeBoolean("my_works_hint_show", false);
                // INVISIBLE keeps the banner's layout space, and hideHintView then slides the
                // works card up over that space instead of relaying the layout.
                ll_tip.setVisibility(View.INVISIBLE);
                hideHintView();
                StatUtil.onEvent(53720005);
                break;
            case R.id.topBarLeftBtn:
                StatUtil.onEvent(52104008);
                finish();
                break;
            case R.id.img_cover:
                if (mWork != null) {
                    StatUtil.onEvent(53720008);
                    // Drafts and slides open through different paths, chosen by the runtime type
                    // of mWork.
                    if (mWork instanceof Draft) {
                        //草稿条目点击
                        openDraftItem((Draft) mWork);
                    } else {
                        //本地作品
                        openSlideWork();
                    }
                }
                break;
            case R.id.container_draft: //草稿箱
                StatUtil.onEvent(52104001);

                LocalAndDraftActivity.showActivity(this, true);
                img_notice.setVisibility(View.GONE);
                // Resets the stored draft notice so the next refreshWorksPreview keeps the red dot
                // hidden, and the posted event lets other subscribers refresh their own red dots.
                ServerHandler.setWorkDraftNotice(0);
                EventBus.getDefault().post(new RefreshMessagePointEvent(""));
                break;
            case R.id.img_right_cover:
                if(videoRoute != null) {
                    StatUtil.onEvent(53720009);
                    UnifyJumpHandler.INS.jump(this, videoRoute, false);
                }
                break;
            case R.id.container_upload: //上传作品
                StatUtil.onEvent(52104005);
                startActivity(new Intent(this, MyShareActivity.class));
                break;
            case R.id.container_photo: //老照片修复
                FixedPhotoActivity.showActivity(this);
                StatUtil.onEvent(61024001);
                break;
            case R.id.container_material: //素材
                StatUtil.onEvent(52104006);
                MyMaterialActivity.showActivity(this, false, 0);
                break;
            case R.id.container_favs: //我的收藏
                StatUtil.onEvent(52104007);
                startActivity(new Intent(this, MyFavActivity.class));
                break;
        }
    }

    //是否展示改版提示
    public final void updateHintView(boolean showState) {
        // The preference defaults to true, so the banner can appear until the user closes it.
        boolean hintShow = MyPreference.INSTANCE.getBooleanDefaultTrue("my_works_hint_show");
        // Both the server flag and the local preference must allow it; otherwise the banner keeps
        // its layout state unchanged.
        if (showState && hintShow) {
            StatUtil.onEvent(53720004);
            ll_tip.setVisibility(View.VISIBLE);

            SpannableString spannableString = new SpannableString(hintTextValue);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge of the span.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0201E")), startHintIndex, startHintIndex + hintTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(spannableString);
        }
    }

    //点击草稿条目
    public final void openDraftItem(Draft draft) {
        // Returns without opening anything when the floating-window check reports true.
        if (ShowActivityCheckManger.INS.checkFloatWindowState()) return;
        if (draft != null) {
            // Slide type selects the opener: 5 needs a remote .ser path and a network connection,
            // 8 goes through DraftManager's permission check, and 4396 opens a short-film draft;
            // any other type is ignored.
            if (5 == draft.getSlideType()) {
                //云端作品(.ser)
                String serRemotePath = draft.getSerPath();
                if (EmptyCheckUtil.isStringNotEmpty(serRemotePath)
                        && serRemotePath.endsWith(".ser")) {
                    // Checked before conversion so an offline tap only shows a toast.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showShortToast("请联网后重试~");
                        return;
                    }
                    new ShortFilmConverter().restoreOldDraft(this, draft);
                    StatUtil.onEvent(20003);
                }
            } else if (8 == draft.getSlideType()) {
                DraftManager.openDraftWithPermission(this, draft);
            } else if (4396 == draft.getSlideType()) {
                //打开草稿
                StatUtil.onEvent(20003);
                DraftNavigator.openShortFilmDraft(this, draft);
            }
        }
    }

    //点击Slide类型作品
    public final void openSlideWork() {
        // Only a Slide is handed to the menu controller, so a null or Draft mWork is a no-op here.
        if (mWork instanceof Slide) {
            menuController.setWorks(mWork);
            menuController.openWork();
        }
    }

    public final void initView() {
        topBar = findViewById(R.id.top_bar);
        //右侧按钮显示垃圾箱
        topBar.getRightBtn().setTextColor(Color.parseColor("#1867F0"));

        hintText = findViewById(R.id.tip_tv);
        closeHint = findViewById(R.id.img_close_hint);
        ll_tip = findViewById(R.id.ll_tip);

        cl_video = findViewById(R.id.rcm_list);
        tv_video_cnt = findViewById(R.id.tv_cloud_cnt);
        img_video = findViewById(R.id.img_cover);

        rl_draft = findViewById(R.id.container_draft);
        tv_upload_cnt = findViewById(R.id.tv_upload_cnt);
        img_upload = findViewById(R.id.img_right_cover);
        rl_upload = findViewById(R.id.container_upload);
        rl_photo = findViewById(R.id.container_photo);
        tv_photo_fixed_cnt = findViewById(R.id.tv_photo_fixed_cnt);
        rl_material = findViewById(R.id.container_material);
        tv_material_cnt = findViewById(R.id.tv_material_cnt);
        rl_cllection = findViewById(R.id.container_favs);
        tv_collection_cnt = findViewById(R.id.tv_collection_cnt);
        img_notice = findViewById(R.id.img_notice);

        // The cloud fragment is reused when the fragment manager has already restored one into
        // fl_cloud after a configuration change; otherwise a new one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_cloud) instanceof WorksNewCloudFragment) {
            cloudFragment = (WorksNewCloudFragment) getSupportFragmentManager().findFragmentById(R.id.fl_cloud);
        } else {
            cloudFragment = WorksNewCloudFragment.newInstance();
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.fl_cloud, cloudFragment).
                    commit();
        }
    }

    /**
     * Registers the activity as the shared click listener, so onClick tells the sources apart by
     * view id.
     */
    public final void bindListener() {
        topBar.getRightBtn().setOnClickListener(this);
        topBar.getLeftBtn().setOnClickListener(this);
        closeHint.setOnClickListener(this);

        rl_draft.setOnClickListener(this);
        rl_upload.setOnClickListener(this);
        rl_material.setOnClickListener(this);
        rl_cllection.setOnClickListener(this);
        rl_photo.setOnClickListener(this);
    }

    /**
     * 刷新作品数量与封面图
     */
    public final void refreshWorksPreview() {
        List<Works> draftList = worksManager.getDraftList();
        List<Works> worksList = worksManager.getAvailableWorks();
        // The count sums drafts and available works, while the cover prefers the first draft and
        // falls back to the first work.
        final int worksCount = draftList.size() + worksList.size();
        // The red dot shows only when local drafts exist and the server notice count is positive,
        // and is hidden in all other cases.
        if (draftList.size() > 0 && ServerHandler.getWorkDraftNotice() > 0) {
            img_notice.setVisibility(View.VISIBLE);
        } else {
            img_notice.setVisibility(View.GONE);
        }
        String tv = worksCount + "";
        // Counts above 10000 are shortened with integer division, for example 25000 becomes "2w";
        // exactly 10000 still shows "10000".
        if (worksCount > 10000) {
            tv = worksCount / 10000 + "w";
        }
        tv_video_cnt.setText(tv);

        if (worksCount > 0) {
            mWork = draftList.size() > 0 ? draftList.get(0) : worksList.get(0);
            if (mWork instanceof Draft) {
                Draft draft = (Draft) mWork;
                // A logo path starting with http is loaded as a remote URL, and anything else is
                // resolved as a local file path first.
                if (draft.getLogoPath().startsWith("http")) {
                    ImageLoader.loadImageWithDefaults(this, draft.getLogoPath(), R.drawable.ic_loading_default, img_video);
                } else {
                    ImageLoader.loadImageWithCrossFade(this, FilePathUtil.resolvePath(draft.getLogoPath()), R.drawable.ic_loading_default, img_video);
                }
            } else if (mWork instanceof Slide) {
                ImageLoader.loadImageWithCrossFade(this, FilePathUtil.resolvePath(((Slide) mWork).getLogoPath()), R.drawable.ic_loading_default, img_video);
            }
        } else {
            // Cleared so that clicks and the cloud dialog do not act on a work that has since been
            // removed.
            mWork = null;
        }
    }

    /**
     * 获取最新的草稿状态：数量+配图
     */
    public final void loadDraftCount() {
        // Logged-out users get no request, and applyCountInfo(null) leaves all counts and covers
        // as they were.
        if (ServerHandler.isLoggedIn()) {
            // On Android, Retrofit's enqueue delivers these callbacks on the main thread, which is
            // what allows the direct view updates below.
            ApiClient.getInstance().getApiService().getWorkDraftCount().enqueue(new Callback<WorkDraftCountInfo>() {
                @Override
                public void onFailure(Call<WorkDraftCountInfo> call, Throwable throwable) {
                    applyCountInfo(null);
                }

                @Override
                public void onResponse(Call<WorkDraftCountInfo> call, Response<WorkDraftCountInfo> response) {
                    // Returns with no update when the response is null.
                    if (response == null) {
                        return;
                    }
                    WorkDraftCountInfo body = response.body();
                    if (body != null) {
                        applyCountInfo(body);
                        //判断是否需要展示改版提示
                        updateHintView(body.show_redesign_state);
                    } else {
                        applyCountInfo(null);
                    }
                }

            });
        } else {
            applyCountInfo(null);
        }
    }

    /**
     * A null info is a no-op, so failed or skipped requests keep the previous values rather than
     * clearing them.
     */
    public final void applyCountInfo(WorkDraftCountInfo info) {
        if (info != null) {
            setUploadedCount(info);
            setCountText(info.photo_fixed_count, tv_photo_fixed_cnt);
            setCountText(info.material_count, tv_material_cnt);
            setCountText(info.collection_count, tv_collection_cnt);
            if (info.uploadwork_preview != null) {
                // Passes 0 as the placeholder drawable, unlike the local cover, which uses a
                // loading placeholder.
                ImageLoader.loadImageWithDefaults(this, info.uploadwork_preview.logo_url, 0, img_upload);
                videoRoute = info.uploadwork_preview.video_route;
            }
        }
    }

    /**
     * Follows the same rule as the local works count: zero shows "0", and values above 10000
     * become whole tens of thousands with "w".
     */
    public final void setUploadedCount(WorkDraftCountInfo value) {
        String tv = value.uploadwork_count + "";
        if (value.uploadwork_count > 10000) {
            tv = value.uploadwork_count / 10000 + "w";
        }
        tv_upload_cnt.setText(tv);
    }

    public final void setCountText(int count, TextView textView) {
        // Zero or negative counts leave the label empty instead of showing 0.
        if (count <= 0) {
            textView.setText("");
        } else {
            textView.setText("" + count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showBuyCloudDialog(ShowBuyCloudDialogEvent event) {
        // Ignores the event when there is no local work, so the purchase dialog appears only when
        // something is stored.
        if (mWork != null) {
            showCloudStorageDialog();
        }
    }

    public final void showCloudStorageDialog() {
        LogUtil.d("WorksNewActivity--", "showDialog");
        // Stores that the dialog has been shown, and dismisses any previous instance before making
        // a new one so repeated events do not stack dialogs.
        MyPreference.INSTANCE.setShowCloudStorageDialog(true);
        AppUtil.safeDismiss(cloudDialog);
        cloudDialog = new CloudStorageDialog(this);
        // Not cancelable, so back presses and outside taps cannot close it; it has to be closed
        // from within the dialog.
        cloudDialog.setCancelable(false);
        cloudDialog.show();
    }

    /**
     * 隐藏提示语
     */
    public final void hideHintView() {
        // 102dp is converted to pixels for the current density, and the card moves up that far
        // over 500ms to cover the invisible banner.
        int px = AppUtil.dp2px(102);
        ObjectAnimator
                .ofFloat(cl_video, "translationY", 0, -px)
                .setDuration(500)
                .start();
    }

}
