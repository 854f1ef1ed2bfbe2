/*
 * Runs the screen where a recorded short video is published. It reads the video path, cover path,
 * topic id and Video record from the launching intent, fetches topic info, and hosts a publish
 * fragment and a cover-picking fragment that share one container, with one of them hidden. Tapping
 * publish stores the location on the Video and goes through the login and phone-binding checks.
 * Once they pass, prepareShare writes any newly chosen cover over the thumbnail file, may copy the
 * video into the gallery, starts the upload service and returns to the main feed. EventBus events
 * for login, bind success and topic notifications re-enter that flow or refetch the topic.
 */
package cn.galvivo.modules.short_video_record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CheckNeedBindPhone;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.SwitchMainTabEventEntity;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.short_video_record.fragment.SVSelectThumbFragment;
import cn.galvivo.modules.short_video_record.fragment.SVpulishFragment;
import cn.galvivo.modules.short_video_record.service.ShortVideoRecordUpLoadService;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaStoreUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.utils.event.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.StringUtil;

/**
 * 视频发布页
 */
public class ShortVideoRecordPublishActivity extends BaseActivity {
    /** 话题对象 */
    public TopicBaseBean topicBean = null;
    /** 视频在本地的保存路径 */
    public String mVideoPath;
    /**
     * Topic id from the launch bundle, or -1 when the bundle lacks it. Notification events replace
     * it before each refetch.
     */
    public int mTopicId;
    /** 视频缩略图在本地的保存路径 */
    public String mThumbPath;

    /**
     * Record handed to the upload service. Topic, location and title are written into it before
     * upload. It may be null, so every use checks it first.
     */
    public Video video;
    public SVpulishFragment publishFragment;
    public SVSelectThumbFragment selectThumbFragment;
    /** 发布时是否将视频保存到本地 */
    public boolean withLocation;

    /**
     * Starts true so the first publish asks the server whether phone binding is needed. It turns
     * false once the server says no or a bind-success event arrives, and later publishes then skip
     * the request.
     */
    public boolean needBindCheck = true;

    /**
     * 提供给外部的调用
     */
    public static void showActivity(Context context, int topicId, String path,
                                    String thumbPath, Video video) {
        // All arguments go into one nested bundle under "sv_bundle", which is the key initData
        // reads back.
        Intent fullScreenIntent = new Intent(context,
                ShortVideoRecordPublishActivity.class);
        Bundle fullScreenBundle = new Bundle();
        fullScreenBundle.putInt("topic_id", topicId);
        fullScreenBundle.putString("video_path", path);
        fullScreenBundle.putString("thumb_path", thumbPath);
        fullScreenBundle.putSerializable("video", video);
        fullScreenIntent.putExtra("sv_bundle", fullScreenBundle);
        context.startActivity(fullScreenIntent);
    }

    public final void initData() {
        Intent fullScreenIntent = getIntent();
        Bundle fullScreenBundle = fullScreenIntent.getBundleExtra("sv_bundle");
        // Without the bundle, the paths and video stay null and mTopicId keeps its field default
        // of 0, yet the topic fetch still runs.
        if (fullScreenBundle != null) {
            mTopicId = fullScreenBundle.getInt("topic_id",-1);
            mVideoPath = fullScreenBundle.getString("video_path");
            mThumbPath = fullScreenBundle.getString("thumb_path");
            video = (Video) fullScreenBundle.getSerializable("video");
        }
        // The request is asynchronous, so its callback hands the topic to publishFragment only if
        // the fragment exists by then.
        fetchTopic();
    }

    public final void checkLoginAndBind() {
        // Opens the login screen when logged out. Publishing resumes through the LoginEvent
        // subscriber, which calls this method again.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
        } else if (needBindCheck) {
            ApiClient.getInstance()
                    .getApiService()
                    .checkNeedBindPhone("video_share")
                    .enqueue(new Callback<BaseResponse<CheckNeedBindPhone>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<CheckNeedBindPhone>> call, Response<BaseResponse<CheckNeedBindPhone>> response) {
                            // An empty body or empty data leaves the publish pending with no
                            // feedback, and a network failure does the same.
                            if (response.body() != null && response.body().data != null) {
                                if (response.body().data.need_bind_phone) {
                                    // Binding completes through BindPhoneSuccessEvent, which calls
                                    // prepareShare directly instead of re-running this check.
                                    BindPhoneActivity.showActivity(activity, "video_share", false);
                                } else {
                                    // Caches the server's answer so that repeat taps go straight
                                    // to prepareShare.
                                    needBindCheck = false;
                                    prepareShare();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<CheckNeedBindPhone>> call, Throwable t) {
                        }
                    });
        } else {
            prepareShare();
        }
    }

    public final void fetchTopic() {
        ApiClient.getInstance()
                .getApiService()
                .getTopicInfo(mTopicId, "story")
                .enqueue(new Callback<BaseResponse<TopicBaseBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TopicBaseBean>> call, Response<BaseResponse<TopicBaseBean>> response) {
                        // A late response is ignored once the activity is finishing or destroyed,
                        // so it never touches torn-down fragments.
                        if (!isDestroyed() && !isFinishing() && response.body() != null) {
                            // Only state 200 with data counts. The topic is copied onto the Video
                            // so the upload carries it, and it is also shown on the publish
                            // screen.
                            if (response.body().state == 200 && response.body().data != null) {
                                topicBean = response.body().data;
                                if (topicBean != null) {
                                    if (video != null) {
                                        video.setTopicBaseBean(topicBean);
                                    }
                                    if (publishFragment != null) {
                                        publishFragment.setTopic(topicBean);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TopicBaseBean>> call, Throwable t) {
                        if (!isDestroyed() && !isFinishing()) {
                        }
                    }
                });
    }

    /**
     * 返回主页的动态页
     */
    public final void returnToMainFeed() {
        // Closes every tracked activity except MainActivity before posting to it.
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
        SwitchMainTabEventEntity switchEvent = new SwitchMainTabEventEntity(0);
        EventBus.getDefault().post(switchEvent);
        RefreshMainTabEventEntity refreshEvent = new RefreshMainTabEventEntity(
                0, "follow", "", "", 1);
        // The refresh is posted sticky so a MainActivity subscriber that registers after the post
        // still receives it.
        EventBus.getDefault().postSticky(refreshEvent);
        finish();
    }

    /**
     * 初始化Fragment
     */
    public final void initFragments() {
        LogUtil.d("ShortVideoRecordPublishActivity", "initFragment");
        publishFragment = new SVpulishFragment();
        publishFragment.setCallback(new SVpulishFragment.PublishCallback() {
            @Override
            public void onPublish(LocationBean locationBean, boolean withLocation) {
                //点击发布
                ShortVideoRecordPublishActivity.this.withLocation = withLocation;
                if (video != null) {
                    video.setLocation(locationBean);
                }

                // The location is stored before the checks, so the Video already holds it when the
                // upload starts.
                checkLoginAndBind();
            }

            @Override
            public void onCoverClick() {
                //点击封面
                showSelectThumbFragment();
            }

            @Override
            public void onTopicClear() {
                // Clearing sets the shared topic's id to 0 instead of dropping the object. The
                // Video receives that same object, so the upload sees topic id 0.
                if (topicBean != null) {
                    topicBean.id = 0;
                    if (video != null) {
                        video.setTopicBaseBean(topicBean);
                    }
                }
            }
        });

        selectThumbFragment = new SVSelectThumbFragment();
        selectThumbFragment.setCallback(new SVSelectThumbFragment.ThumbCallback() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                // The chosen cover is kept only in memory here. prepareShare writes it over
                // mThumbPath when publishing.
                thumbBitmap = bitmap;
                publishFragment.setCoverBitmap(thumbBitmap);
                showPulishFragment();
            }

            @Override
            public void onCancel() {
                showPulishFragment();
            }
        });
        // Both fragments receive the same argument bundle instance.
        Bundle args = new Bundle();
        args.putInt("topic_id", mTopicId);
        args.putString("video_path", mVideoPath);
        args.putString("thumb_path", mThumbPath);
        publishFragment.setArguments(args);
        selectThumbFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Both fragments are added to one container in a single transaction, with the picker
        // hidden. Switching screens is then just hide and show, and each fragment keeps its state.
        // commitAllowingStateLoss lets the commit run even after the state has been saved.
        ft.add(R.id.fl_content, publishFragment);
        ft.add(R.id.fl_content, selectThumbFragment);
        ft.hide(selectThumbFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 保存缩略图到本地
     */
    public final String saveThumb(String saveFilePath, Bitmap bitmap) {
        String saveDir = null;
        FileOutputStream fileOut = null;
        File dirToFile = null;
        File file = null;
        boolean isSuccess = false;

        // Deletes any existing file at the path, then writes the bitmap there as a quality-100
        // JPEG. It returns the absolute path, or null if creating or opening the file throws.
        try {
            dirToFile = new File(saveFilePath);
            // saveDir is the absolute form of the same path, so file points at the location that
            // was just deleted.
            saveDir = dirToFile.getAbsolutePath();
            if (dirToFile.exists()) {
                dirToFile.delete();
            }
            // 本地创建文件
            file = new File(saveDir);
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            fileOut.flush();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        } catch (IOException e){
            LogUtil.e(e);
        } finally {
            if (fileOut != null) {
                try {
                    // The stream is closed on both the success and the exception paths. An error
                    // while closing is dropped.
                    fileOut.close();
                } catch (IOException e) {
                }
            }
        }

        String result;
        if (isSuccess) {
            result = file.getAbsolutePath();
        } else {
            result = null;
        }

        return result;
    }


    /**
     * The title is read from the publish fragment at upload time. The bundle reuses the launch
     * keys except topic_id, because the topic travels inside the Video.
     */
    public final void startUploadService() {
        if (video != null) {
            video.setName(publishFragment.getVideoTitle());
        }
        Intent serviceIntent = new Intent(this, ShortVideoRecordUpLoadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", mVideoPath);
        bundle.putString("thumb_path", mThumbPath);
        bundle.putSerializable("video", video);
        serviceIntent.putExtra("sv_bundle", bundle);
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        // While the cover picker is hidden, back asks for confirmation before finishing. While it
        // is showing, back only returns to the publish screen.
        if (selectThumbFragment.isHidden()) {
            CommonDialog.showCancelable(this, "是否返回编辑", "取消", "确定", new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            showPulishFragment();
        }
    }

    /** 显示发布界面 */
    public void showPulishFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(selectThumbFragment);
        ft.show(publishFragment);
        ft.commitAllowingStateLoss();
    }

    /** 显示选择封面界面 */
    public void showSelectThumbFragment() {
        // Picking a cover needs both files. If either path is empty, a toast is shown and the
        // publish screen stays.
        if (StringUtil.isEmpty(mVideoPath) || StringUtil.isEmpty(mThumbPath)) {
            ToastUtils2.show("视频信息异常，请返回重试");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(publishFragment);
        ft.show(selectThumbFragment);
        ft.commitAllowingStateLoss();
    }

    public Bitmap thumbBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sv_publish);
        // initData must run before initFragments, because the fragment arguments are built from
        // the paths and topic id that initData reads.
        initData();
        initFragments();
        // Registration happens after the fragments exist, since the event handlers reach them
        // through fetchTopic and prepareShare.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent msgEvent) {
        if (msgEvent.msg != null) {
            // The notification carries a JSON string under "data". For example,
            // "{\"topic_id\":12}" sets mTopicId to 12 and refetches. A missing key gives 0, and
            // malformed text is only printed.
            String topicEvent = msgEvent.msg.optString("data");
            try {
                JSONObject event = new JSONObject(topicEvent);
                mTopicId = event.optInt("topic_id");
                fetchTopic();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // After login, the full check runs again, including the bind request while needBindCheck
        // is still true.
        checkLoginAndBind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BindPhoneSuccessEvent event) {
        // Bind success clears the flag so later publishes skip asking the server again.
        needBindCheck = false;
        prepareShare();
    }

    public void prepareShare() {
        //看用户是否更换了封面
        if (mThumbPath != null && thumbBitmap != null) {
            saveThumb(mThumbPath, thumbBitmap);
        }
        //点击了photo，保存到本地
        if (withLocation && mVideoPath != null && mThumbPath != null) {
            // Duration falls back to 3 when there is no Video record, and otherwise comes from the
            // record.
            int duration = 3;
            if (video != null) {
                duration = video.getDuration();
            }
            MediaStoreUtil.saveVideoToDcim(this, mVideoPath, mThumbPath, duration);
        }
        // The upload service starts before this screen leaves. The service gets its own copy of
        // the paths and Video through the intent bundle.
        startUploadService();
        returnToMainFeed();
        finish();
    }

}
