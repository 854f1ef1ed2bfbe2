package cn.galvivo.modules.main.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventTracker;
import api.ApiClient;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.event.ShowFollowSuccessBubbleEvent;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.fragment.MainHot3SubFragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import events.EventHub;
import app.policy.JzvdManager;
import app.richtext.RichTextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainHot3SubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PopupWindow guidePopupWindow;
    public PopupWindow bubblePopupWindow;
    public PopupWindow topicPopup;
    public PopupWindow tipPopupWindow;
    public Context context;
    public List<MainHot3Bean.ItemsBean> items;
    public ViewGroup playerContainer;
    public LoadMoreListener loadMoreListener;
    public String pageSource;
    public Map<String, String> statParams;
    public FragmentManager fragmentManager;
    public boolean autoPlayEnabled = true;
    public boolean autoPlayEnabled2 = true;
    public boolean guideShown = true;
    public boolean likeClickEnabled = true;
    public boolean autoPlayEnabled3 = true;
    public Double ratio;
    public String channelType;

    /**
     * Follows the item's author. Nothing happens unless the user is logged in, and the progress
     * dialog is dismissed whatever the result.
     */
    public final void followAuthor(final MainHot3Bean.ItemsBean item, final View button) {
        if (!AppUtil.afterLogin(context)) {
            return;
        }
        final Dialog pd = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String targetId = "";
                String targetType = "";
                // The target id and type are sent only for video-type items (4) and "content"
                // items. For all other items both stay empty strings.
                if (itemTypeOf(MainHot3SubAdapter.this, item) == 4) {
                    targetId = item.getTarget() == null ? "" : ("" + item.getTarget().getId());
                    targetType = "video";
                } else if ("content".equals(item.getTarget_type())) {
                    targetId = item.getTarget() == null ? "" : ("" + item.getTarget().getId());
                    targetType = "content";
                }

                return ServerApi.followUser("" + item.getUser().getId(), targetType, targetId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(pd);
                // Any positive result counts as success. In that case the follow button is hidden
                // and the user is marked as followed.
                if (result > 0) {
                    ToastUtils2.showShortToast(getContext2(MainHot3SubAdapter.this), "关注成功");
                    button.setVisibility(View.GONE);
                    callMarkFollowed(MainHot3SubAdapter.this, item.getUser().getId());
                    // The success bubble is shown only to a new user on their first follow. The
                    // flag is cleared after every success, so the bubble appears at most once.
                    if (Settings.getInstance().getNewUser() == 1 && Settings.getInstance().isNewFollow()) {
                        EventHub.getInstance().post(new ShowFollowSuccessBubbleEvent(0));
                    }
                    Settings.getInstance().setNewFollow(false);
                }
            }
        }.execute();
    }

    /**
     * Updates the like state and count optimistically, before the request is sent. The server
     * result is not used to roll the change back.
     */
    public final void toggleLike(final MainHot3Bean.ItemsBean item, final MediaHolder holder) {
        if (callCheckLogin()) {
            // This assumes liked is 0 or 1. Subtracting it from 1 flips between the two.
            item.setLiked(1 - item.getLiked());
            final Boolean likeFlag;
            if (item.getLiked() == 1) {
                likeFlag = true;
                item.setLike_count(item.getLike_count() + 1);
                playLottieAnimation(MediaHolder.getAnimationView(holder));
            } else {
                likeFlag = false;
                item.setLike_count(item.getLike_count() - 1);
            }
            // These flags are cleared on any like, so the guide and like prompts stay off for the
            // rest of this adapter's life.
            guideShown = false;
            likeClickEnabled = false;
            notifyItemChanged(items.indexOf(item));

            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // The network call blocks, so it runs off the main thread.
                    return callCheckLike(MainHot3SubAdapter.this, item.getQuan_id(), likeFlag,
                            item.getTarget().getDm_item_id(), item);
                }
            }.execute();
        }
    }

    /**
     * Unlike toggleLike, the count and icon change only after a response arrives. Failures leave
     * the view as it was. The id must be numeric, or parseInt throws.
     */
    public final void toggleTopicLike(MainHot3Bean.ItemsBean item, String id, TextView likeView, TopicBaseHolder holder) {
        if (!callCheckLogin() || item == null) {
            return;
        }
        if (item.getLiked() == 1) {
            ApiClient.getInstance().getApiService().cancelLike(Integer.parseInt(id)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                    item.setLike_count(item.getLike_count() - 1);
                    item.setLiked(0);
                    // A zero count shows the word "赞" instead of the number 0.
                    if (item.getLike_count() == 0) {
                        likeView.setText("赞");
                    } else {
                        likeView.setText("" + item.getLike_count());
                    }
                    likeView.setTextColor(Color.parseColor("#FF1A1A1C"));
                    likeView.setCompoundDrawablesWithIntrinsicBounds(getContext2(MainHot3SubAdapter.this).getResources().getDrawable(2131231944), null, null, null);
                }
            });
        } else {
            // The animation starts at once, before the like request returns.
            playLottieAnimation(holder.animationView);
            ApiClient.getInstance().getApiService().like(Integer.parseInt(id)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                    item.setLike_count(item.getLike_count() + 1);
                    item.setLiked(1);
                    likeView.setText("" + item.getLike_count());
                    likeView.setTextColor(Color.parseColor("#FFFA3C48"));
                    likeView.setCompoundDrawablesWithIntrinsicBounds(getContext2(MainHot3SubAdapter.this).getResources().getDrawable(2131231945), null, null, null);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MainHot3Bean.ItemsBean item = items.get(position);
        return callGetItemType(item);
    }

    /**
     * Maps a feed item to a view type. Unknown or empty target types give 0. A null type is
     * changed to "" first so the string switch does not throw.
     */
    public final int callGetItemType(MainHot3Bean.ItemsBean item) {
        String type = item.getTarget_type();
        if (TextUtils.isEmpty(type)) {
            type = "";
        }

        // Without a target, the photo list stays empty, so "content" items fall back to the
        // no-photo layout.
        List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = new ArrayList<>();
        if (item.getTarget() != null) {
            photos = item.getTarget().getPhotos();
        }

        switch (type) {
            case "travel":
                return 18;
            case "old_photo":
                return 19;
            case "photo_topic":
                return 20;
            case "photo_quick_render":
                return 21;
            case "banner":
                return 1;
            case "topic_banner":
                return 2;
            case "sub_topic_banner":
                return 3;
            case "template_table":
                return 11;
            case "anchors":
                return 12;
            case "school":
                return 13;
            case "groups":
                return 15;
            case "resource_niche":
                return 17;
            case "talent_found":
                return 16;
            case "short":
            case "video":
                return 4;
            case "album":
                return 4;
            case "content":
                // A single photo uses its own layout (6). No photos, or 2 to 9 photos, share
                // layout 5. More than 9 photos gives 0.
                switch (photos.size()) {
                    case 0:
                        return 5;
                    case 1:
                        return 6;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        return 5;
                    default:
                        return 0;
                }
        }
        return 0;
    }

    /**
     * Opens the detail page. Playback is handed over only after at least 1 s has been played and
     * the state is not 6. In every other case the page starts its own playback.
     */
    public final void playVideoWithComment(final QuanPlayer holder, final MainHot3Bean.ItemsBean item, boolean shouldGotoComment) {

        MainHot3Bean.ItemsBean.TargetBean target = item.getTarget();

        // 已播放至少一秒且未播完时，把当前播放器交给详情页继续播放
        if (holder != null && holder.getCurrentPosition() >= 1000 && holder.state != 6) {

            // The player is paused through its start button so its own state changes along with
            // the media.
            if (holder.mediaInterface.isPlaying()) {
                holder.startButton.performClick();
            }

            // The live player is detached and a clone is left in its place. The container is
            // recorded in Jzvd.CONTAINER_LIST so the player can be put back when the detail page
            // returns. This order matters: the view has to leave its parent before it can be
            // handed over.
            playerContainer = (ViewGroup) holder.getParent();//这里可以找到自己的父亲
            playerContainer.removeView(holder);//从容器中把自己移除
            holder.cloneAJzvd(playerContainer);//产生新的jzvd中赋值自己的内容到新的控件
            Jzvd.CONTAINER_LIST.add(playerContainer);//把自己的容器添加到缓存
            //把自己的自身给了JZVD管理器

            JzvdManager.getInstance().setJzvd(holder);
            JZMediaInterface m = holder.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(m);
            // Only the Ijk backend exposes the video width and height. Other backends pass no size
            // to the manager.
            if (holder.mediaInterface instanceof JZMediaIjk) {
                JzvdManager.getInstance().setScreenType(((JZMediaIjk) m).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(((JZMediaIjk) m).ijkMediaPlayer.getVideoHeight());
            }

            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", item.getTarget().getId())
                    .setDmInfo("", "", item.getTarget().getDm_item_id())
                    .setLogoUrl(target.getLogo_url())
                    .setNeedPlayContinue(true)
                    .setShowAllComment(shouldGotoComment)
                    .show2();
        } else {
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", item.getTarget().getId())
                    .setDmInfo("", "", item.getTarget().getDm_item_id())
                    .setLogoUrl(target.getLogo_url())
                    .setShowAllComment(shouldGotoComment)
                    .show2();
        }
    }

    public Runnable bannerSwitchTask;
    public Runnable autoPlayTask;
    public Handler handler = new Handler();
    public boolean canShowStartVideoBubble = true;

    /**
     * Shows the play-video tip at most once. The flags are cleared before the 3 s delay so it
     * cannot be scheduled again.
     */
    public final void showPlayBubble(final MediaHolder holder) {
        canShowStartVideoBubble = false;
        Settings.getInstance().setPlayVideo(false);
        autoPlayTask = new Runnable() {
            @Override
            public void run() {
                if (getTopicPopup(MainHot3SubAdapter.this) != null
                        && getTopicPopup(MainHot3SubAdapter.this).isShowing()) {
                    getTopicPopup(MainHot3SubAdapter.this).dismiss();
                }
            }
        };
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The tip is skipped unless the user is new, the media footer is not showing, and
                // the policy has been accepted.
                if (Settings.getInstance().getNewUser() == 1 && !isShowMediaFooter(MainHot3SubAdapter.this)) {
                    if (MyPreference.INSTANCE.isAgreePolicy()) {
                        setTopicPopup(MainHot3SubAdapter.this, new PopupWindow(getContext2(MainHot3SubAdapter.this)));
                        getTopicPopup(MainHot3SubAdapter.this).setContentView(View.inflate(getContext2(MainHot3SubAdapter.this), 2131560284, null));
                        getTopicPopup(MainHot3SubAdapter.this).setBackgroundDrawable(new ColorDrawable(0));
                        getTopicPopup(MainHot3SubAdapter.this).setOutsideTouchable(true);
                        LogUtil.log("MainHot3SubAdapter---", "isShowPlayVideoBubble popupWindow.showAsDropDown");
                        EventTracker.onEvent(53110004);
                        // The offsets are converted from dp, so the popup sits up and to the left
                        // of the image in the same place on every screen density.
                        getTopicPopup(MainHot3SubAdapter.this).showAsDropDown(MediaHolder.getImageLeft(holder), -DensityUtils.dp2px(25F), -DensityUtils.dp2px(80F));
                        // The auto-scroll runnable is scheduled 3 s after the tip appears.
                        getMainHandler(MainHot3SubAdapter.this).postDelayed(getAutoScrollRunnable(MainHot3SubAdapter.this), 3000L);
                    }
                }
            }
        };
        // The runnable is kept in bannerSwitchTask so it can be removed from the handler before it
        // fires.
        bannerSwitchTask = runnable;
        handler.postDelayed(runnable, 3000L);
    }

    public final void jumpToTarget(Map<?, ?> target) {
        UnifyJumpHandler.INS.jump(context, target, false);
    }

    /**
     * This call blocks, so it must be made off the main thread. The item must have a target.
     */
    public final Boolean sendLikeRequest(final Integer id, final boolean likeFlag, final String dmId, final MainHot3Bean.ItemsBean item) {
        return ServerApi.likeQuan(id, likeFlag,
                pageSource, item.getTarget().getDm_trace_id(), item.getTarget().getDm_scene_id(), dmId);
    }

    public void pauseAutoPlay() {
        setViewPagerAutoScroll(false);
    }

    /**
     * Auto-scroll comes back only if autoPlayEnabled3 is still set. Pausing does not check this
     * flag.
     */
    public void resumeAutoPlay() {
        if (autoPlayEnabled3) {
            setViewPagerAutoScroll(true);
        }

    }

    public Runnable autoScrollRunnable;
    public Runnable pendingTask;
    public Runnable delayedTask;

    /**
     * Reports how long a feed video was watched. Header and tail clips are timed in milliseconds,
     * while the total and current position are reported in seconds.
     */
    public final void reportPlayDuration(HonorTimeInfo holder, MainHot3Bean.ItemsBean.TargetBean target, final MediaHolder mediaHolder, int pos, boolean isAutoCompleted) {
        int totalTime = target.getDuration();

        long firstDuration = 0;
        long tailDuration = 0;
        if (holder.getHeadTimeStart() != 0) {
            // An end time that is missing or not after the start is treated as still running, so
            // it is closed at the current time.
            if (holder.getHeadTimeEnd() == 0 || (holder.getHeadTimeEnd() <= holder.getHeadTimeStart())) {
                holder.setHeadTimeEnd(System.currentTimeMillis());
            }
            firstDuration = holder.getHeadTimeEnd() - holder.getHeadTimeStart();
        }
        if (holder.getTailTimeStart() != 0) {
            if (holder.getTailTimeEnd() == 0 || (holder.getTailTimeEnd() <= holder.getTailTimeStart())) {
                holder.setTailTimeEnd(System.currentTimeMillis());
            }
        }
        // This runs even when no tail was timed. With start and end both 0, the result is 0.
        tailDuration = holder.getTailTimeEnd() - holder.getTailTimeStart();
        float currentDuration = 0;
        // The position is given in milliseconds, so it is divided by 1000.0 to get seconds. For
        // example, 2500 becomes 2.5.
        if (MediaHolder.getPlayer(mediaHolder) != null) {
            currentDuration = (float) (MediaHolder.getPlayer(mediaHolder).getCurrentPosition() / 1000.0);
        }

        if (holder.getInfo() != null) {
            if (holder.getInfo().getHeader() != null && holder.getInfo().getHeader().getBackground() != null) {
                if (holder.getInfo().getHeader().getBackground().getJson_conf() != null) {
                    if (holder.getInfo().getHeader().getBackground().getJson_conf().getParam() != null) {
                        int count = holder.getInfo().getHeader().getBackground().getJson_conf().getParam().getFrame_count();
                        // The frame count is turned into whole seconds at 20 frames per second,
                        // using integer division. For example, 130 frames gives 6 s, and the spare
                        // 10 frames are dropped.
                        int headerDuration = (count / 20);
                        totalTime += headerDuration;
                        // A finished video, or a header watched for at least its full length, is
                        // reported as exactly the header length. This keeps the reported time from
                        // going past the clip length.
                        if (isAutoCompleted || holder.isComplete() || firstDuration / 1000 >= headerDuration) {
                            firstDuration = headerDuration * 1000L;
                        }
                    }
                }
            }
            if (holder.getInfo().getTail() != null && holder.getInfo().getTail().getBackground() != null) {
                if (holder.getInfo().getTail().getBackground().getJson_conf() != null) {
                    if (holder.getInfo().getTail().getBackground().getJson_conf().getParam() != null) {
                        int count = holder.getInfo().getTail().getBackground().getJson_conf().getParam().getFrame_count();
                        // This uses the same 20 frames-per-second rule as the header. A tail of 60
                        // frames adds 3 s to totalTime.
                        int tailDurationCount = (count / 20);
                        totalTime += tailDurationCount;
                        if (isAutoCompleted || holder.isComplete() || tailDuration / 1000 >= tailDurationCount) {
                            tailDuration = tailDurationCount * 1000L;
                        }
                    }
                }
            }
        }
        // A finished video reports its whole length, including header and tail, instead of the
        // player's position.
        if (isAutoCompleted || holder.isComplete()) {
            currentDuration = totalTime;
        }

        RichTextHelper.reportVideoActionWithTimes(target.getId(), totalTime, currentDuration, pos,
                firstDuration, tailDuration, MainHot3SubFragment.class.getName(), channelType);
    }


}
