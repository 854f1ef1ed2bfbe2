package cn.galvivo.modules.main.ui.adapter;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.EventTracker;

import ads.VideoHistoryCallback;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.TopicRankingActivity;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.view.viewpager.AutoScrollViewPager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import feed.callback.MainHotItemsCallback;

import vipdialog.VipDialogHelper;

public class MainHot3SubAdapter extends RecyclerView.Adapter {
    public PopupWindow homePopupWindow;
    public PopupWindow bubblePopupWindow;
    public Runnable hidePlayBubbleRunnable;
    public Runnable dismissBubbleRunnable;
    public Runnable showBubbleRunnable;
    public Runnable autoPlayRunnable;
    public Runnable refreshRunnable;
    public List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> bannerData;
    public VideoHistoryRepository feedRepository;
    public MainHotItemsCallback dataCallback;
    public AutoScrollViewPager bannerPager;
    public boolean autoPlayEnabled = true;
    public boolean hasBannerPlayed = false;
    public boolean bannerAutoScrolling = false;
    public boolean autoPlayEnabled3 = true;
    public boolean canShowStartVideoBubble = true;
    public Handler handler = new Handler();
    public List<MainHot3Bean.ItemsBean> items;
    public boolean pendingRefresh;
    public String pageSource;

    /**
     * One listener per bound row. bindItem caches the item's target and user, and the holder and
     * position must be set before clicks arrive, because onClick uses all of them.
     */
    public class ItemClickListener implements View.OnClickListener {

        public MainHot3Bean.ItemsBean item;
        public MainHot3Bean.ItemsBean.TargetBean target;
        public MainHot3Bean.ItemsBean.UserBean user;
        public RecyclerView.ViewHolder holder;
        public int position;

        public void bindItem(MainHot3Bean.ItemsBean item) {
            this.item = item;
            this.target = item.getTarget();
            this.user = item.getUser();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Video, short and album items share with kind "video"; content items share with kind
         * "topic_content". Any other target type does nothing.
         */
        public final void share() {
            if ("video".equals(item.getTarget_type()) || "short".equals(item.getTarget_type())
                    || "album".equals(item.getTarget_type())) {
                EventTracker.onEvent(52005017, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                MainHot3Bean.ItemsBean.TargetBean target2 = target;
                // 作者本人的视频已过期时提示开通会员
                if (target2 != null && target2.getExpired() == 1 && user.getId() != 0
                        && user.getId() == ServerHandler.getCurrentUserId().intValue()) {
                    VipDialogHelper.showVipPrompt(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this),
                            MyApplication.getToString(2131888325), MainHot3SubAdapter.this.pageSource);
                    return;
                }
                RequestShareBody bean = new RequestShareBody();
                // The id is sent as a string, so "" + id turns, say, 123 into "123".
                bean.id = "" + target.getId();
                bean.kind = "video";
                bean.dm_scene_id = target.getDm_scene_id();
                bean.dm_trace_id = target.getDm_trace_id();
                bean.dm_item_id = item.getTarget().getDm_item_id();
                bean.place = ColorvPlace.quan.name();
                CommonShareActivity.Companion.start(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), bean);
            }
            if ("content".equals(item.getTarget_type())) {
                EventTracker.onEvent(51704009, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                RequestShareBody bean = new RequestShareBody();
                bean.id = "" + target.getId();
                bean.kind = "topic_content";
                bean.place = ColorvPlace.quan.name();
                CommonShareActivity.Companion.start(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), bean);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            MainHot3SubAdapter adapter = MainHot3SubAdapter.this;
            // The stat map is rebuilt from this item and position on every click before any branch
            // runs, so the events and later puts below all read params for the view that was
            // actually clicked.
            MainHot3SubAdapter.setStatParams(adapter, MainHot3SubAdapter.buildStatParams(adapter, item, position));
            switch (v.getId()) {
                case 2131362735:
                    MainHot3SubAdapter.setCurItem(MainHot3SubAdapter.this, item);
                    EventTracker.onEvent(51704008, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    MainHot3SubAdapter.callUpdateStatMap(MainHot3SubAdapter.this, target.getComment_route());
                    break;
                case 2131363299:
                case 2131363304:
                    MainHot3SubAdapter.setCurItem(MainHot3SubAdapter.this, item);
                    // Only targets flagged play_check go through the history check; a null flag
                    // counts as unchecked and falls through to a plain share.
                    if (target.isPlay_check() != null && target.isPlay_check()) {
                        // Nothing is shared until the user is logged in; a failed check ends the
                        // click here.
                        boolean bIn = MainHot3SubAdapter.ensureLogin(MainHot3SubAdapter.this);
                        if (!bIn) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // 当前用户是否为视频作者
                        boolean isAuthor = user.getId() == ServerHandler.getCurrentUserId().intValue();
                        // An author with vip above 0 skips the history request and shares straight
                        // away; everyone else is asked the server first.
                        if (isAuthor && ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                            share();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // A new repository is made on each such click and stored on the adapter,
                        // so the confirm handler below uses the one that made this request.
                        MainHot3SubAdapter.setFeedRepository(MainHot3SubAdapter.this, new VideoHistoryRepository());
                        // Copied into a final local so the anonymous callbacks can read it.
                        boolean finalIsAuthor = isAuthor;
                        MainHot3SubAdapter.getFeedRepository(MainHot3SubAdapter.this).fetchVideoHistory(target.getId(), new VideoHistoryCallback() {
                            @Override
                            public void onSuccess(@NonNull VideoHistoryPlayBean data) {
                                // When the server says no popup is needed, the share goes ahead as
                                // if no check had been made.
                                if (!data.getShow_pop()) {
                                    share();
                                    return;
                                }
                                // Defaults to a single space, not an empty string, so the
                                // author_id event value is never blank when the user is missing.
                                String user_id = " ";
                                if (user != null && ValidationUtils.isStringNotEmpty(String.valueOf(user.getId()))) {
                                    user_id = String.valueOf(user.getId());
                                }
                                if (finalIsAuthor) {
                                    // The author exposure event is logged only when a cancel text
                                    // comes back, which is the same condition that opens the
                                    // purchase screen on confirm.
                                    if (ValidationUtils.isStringNotEmpty(data.getCancel_text())) {
                                        EventTracker.trackKeyValueEvent("video_180_author_popup_exp");
                                    }
                                } else {
                                    EventTracker.trackKeyValueEvent("video_180_viewer_popup_exp", new KeyValueEvent("author_id", user_id));
                                }
                                String finalUser_id = user_id;
                                // The dialog offers cancel and confirm; cancel does nothing, and
                                // confirm does different things for author and viewer.
                                CommonDialog.showOptionalCancel(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), data.getMessage(),
                                        data.getCancel_text()
                                        , data.getOk_text(), new CommonDialog.ActionListener() {
                                            @Override
                                            public void onCancel() {
                                                //视频历史记录关闭按钮
                                            }

                                            @Override
                                            public void onConfirm() {
                                                if (finalIsAuthor) {
                                                    // Authors are sent to the storage purchase screen
                                                    // only when the dialog had a cancel text; without
                                                    // one, confirm does nothing for them.
                                                    if (ValidationUtils.isStringNotEmpty(data.getCancel_text())) {
                                                        EventTracker.trackKeyValueEvent("video_180_author_popup_vip_click");
                                                        //主态下
                                                        StorageBuyActivity.showActivity(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this));
                                                    }
                                                } else {
                                                    //视频历史记录通知按钮
                                                    EventTracker.trackKeyValueEvent("video_180_viewer_popup_yes_click", new KeyValueEvent("author_id", finalUser_id));
                                                    // Viewers who confirm send a history notice for this
                                                    // target id.
                                                    MainHot3SubAdapter.getFeedRepository(MainHot3SubAdapter.this).sendVideoHistoryNotice(target.getId());
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(@NonNull String msg) {
                                LogUtil.e("日志", "MainHot3SubAdapter getVideoHistoryPlayDialogMsg request failed " + msg);
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    share();
                    break;
                case 2131364173:
                case 2131364174:
                case 2131364175:
                case 2131364176:
                // The five image views map in order to photo indexes 0 through 4. Any other id in
                // this group, including the first view, opens at index 0.
                case 2131364177: {
                    EventTracker.onEvent(51704004, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    ArrayList<String> photoList = new ArrayList<>();
                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    // The preview list keeps the order of target.getPhotos(), so photoIndex picks
                    // the same photo that was shown in that slot.
                    for (int i = 0; i < photos.size(); i++) {
                        photoList.add(photos.get(i).getLogo_path());
                    }
                    AITips aiTips = target.getAi_tips();
                    // 点击的第几张图片
                    int photoIndex;
                    switch (v.getId()) {
                        case 2131364174:
                            photoIndex = 1;
                            break;
                        case 2131364175:
                            photoIndex = 2;
                            break;
                        case 2131364176:
                            photoIndex = 3;
                            break;
                        case 2131364177:
                            photoIndex = 4;
                            break;
                        default:
                            photoIndex = 0;
                            break;
                    }
                    // With AI tips the preview also gets the tip icon and title; the break leaves
                    // the case so the plain preview below is not opened as well.
                    if (aiTips != null) {
                        PhotoMultiPreviewActivity.showActivity(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this),
                                aiTips.tip_icon_url, aiTips.title, photoList, false, false, photoIndex, false);
                        break;
                    }
                    PhotoMultiPreviewActivity.showActivity(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), photoList,
                            false, false, photoIndex, false);
                }
                break;
                case 2131365584:
                case 2131365585:
                    EventTracker.onEvent(52005016, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    // This branch expects the bound holder to be a MediaHolder.
                    MainHot3SubAdapter.callBindMedia(MainHot3SubAdapter.this, item, (MediaHolder) holder);
                    break;
                case 2131365587:
                case 2131365588:
                    EventTracker.onEvent(51704007, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    // This branch expects the bound holder to be a TopicBaseHolder and passes its
                    // likeText along with the target id as a string.
                    MainHot3SubAdapter.callBindTopic(MainHot3SubAdapter.this, item, target.getId() + "", ((TopicBaseHolder) holder).likeText, (TopicBaseHolder) holder);
                    break;
                case 2131367085:
                    EventTracker.onEvent(51704001, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    MainHot3SubAdapter.callUpdateStatMap(MainHot3SubAdapter.this, target.getRoute());
                    break;
                case 2131367137:
                    if (target.getGroup_info() != null) {
                        UnifyJumpHandler.INS.jump(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), target.getGroup_info().getRoute(), false);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("groupType", target.getGroup_info().getGroup_type() + "");
                        EventTracker.onEvent(53606002, map);
                    }
                    break;
                case 2131367177:
                case 2131370496:
                case 2131370823: {
                    // A missing user ends the click, since every path below reads the user id.
                    if (user == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Only media rows clear the loading flag before leaving the feed.
                    if (holder instanceof MediaHolder) {
                        MainHot3SubAdapter.setLoadingFlag(MainHot3SubAdapter.this, false);
                    }

                    MainHot3SubAdapter.setCurItem(MainHot3SubAdapter.this, item);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", item.getUser().getId() + "");
                    // Live authors go to the live route and the break skips the profile jump and
                    // the target-type events.
                    if (item.getIs_on_live() == 1) {
                        EventTracker.onEvent(53012004, map);
                        UnifyJumpHandler.INS.jump(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), item.getLive_route(), false);
                        Map<String, String> map2 = new HashMap<>();
                        map2.put("authorId", item.getUser().getId() + "");
                        EventTracker.onEvent(53913002, map2);
                        break;
                    }
                    if ("video".equals(item.getTarget_type())
                            || "short".equals(item.getTarget_type())
                            || "album".equals(item.getTarget_type())) {
                        EventTracker.onEvent(52005013, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    }
                    if ("content".equals(item.getTarget_type())) {
                        EventTracker.onEvent(51704002, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    }
                    // The route stays null when the target or its user is missing, and the jump is
                    // still made with it.
                    Map jumpParams = null;
                    if (target != null) {
                        if (target.getUser() != null) {
                            jumpParams = target.getUser().getRoute();
                        }
                    }
                    UnifyJumpHandler.INS.jump(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), jumpParams, false);
                }
                break;
                case 2131369493: {
                    if ("content".equals(item.getTarget_type())) {
                        EventTracker.onEvent(51704014, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    } else if ("album".equals(item.getTarget_type())
                            || "short".equals(item.getTarget_type())
                            || "video".equals(item.getTarget_type())) {
                        EventTracker.onEvent(52005014, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    }
                    MainHot3SubAdapter.callBindFooter(MainHot3SubAdapter.this, item, v);
                }
                break;
                case 2131369728:
                    UnifyJumpHandler.INS.jump(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), target.getLocationRoute(), false);
                    if ("content".equals(item.getTarget_type())) {
                        EventTracker.onEvent(53205004, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    } else {
                        EventTracker.onEvent(53205005, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    }
                    break;
                case 2131370018: {
                    Intent intent = new Intent(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), TopicRankingActivity.class);
                    MainHot3SubAdapter.getContext(MainHot3SubAdapter.this).startActivity(intent);

                    Map<String, String> topicMap = new HashMap<>();
                    // A topic id of 0 is sent as a single space. The same event id is used for
                    // both kinds; only the key differs, videoId or contentId.
                    topicMap.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
                    if ("video".equals(item.getTarget_type()) || "short".equals(item.getTarget_type())
                            || "album".equals(item.getTarget_type())) {
                        topicMap.put("videoId", target.getId() + "");
                        EventTracker.onEvent(53108004, topicMap);
                    }

                    if ("content".equals(item.getTarget_type())) {
                        topicMap.put("contentId", target.getId() + "");
                        EventTracker.onEvent(53108004, topicMap);
                    }
                }
                break;
                case 2131370097: {
                    int videoId = target.getId();
                    LogUtil.d("MainHot3SubAdapter---", "target.getRace() = " + target.getRace() + " videoId = " + videoId);
                    Map<String, String> makeSameParams = new HashMap<>();
                    makeSameParams.put("channelType", MainHot3SubAdapter.getChannelType(MainHot3SubAdapter.this));
                    if (target.getTemplate_info() != null) {
                        makeSameParams.put("templateId", target.getTemplate_info().getTemplate_id() + "");
                    }
                    makeSameParams.put("position", "feed");
                    EventTracker.onEvent(53608002, makeSameParams);

                    // The place sent with the stat event is the channel type, except that "hot"
                    // becomes "festured" and "poetry" stays "poetry".
                    String place4 = MainHot3SubAdapter.getChannelType(MainHot3SubAdapter.this);
                    if ("hot".equals(MainHot3SubAdapter.getChannelType(MainHot3SubAdapter.this))) {
                        place4 = "festured";
                    } else if ("poetry".equals(MainHot3SubAdapter.getChannelType(MainHot3SubAdapter.this))) {
                        place4 = "poetry";
                    }
                    String type = "short";
                    // Each race opens its own make-same flow. Any other race opens nothing but is
                    // still tracked below.
                    if ("video".equals(target.getRace())) {
                        //视频
                        CopyMakeShortFilmDialogFragment videoDialog = new CopyMakeShortFilmDialogFragment(String.valueOf(videoId), "make_same_feed");
                        videoDialog.show(((BaseActivity) MainHot3SubAdapter.getContext(MainHot3SubAdapter.this)).getSupportFragmentManager(), "MainHot3SubAdapter---");
                    } else if ("new_album".equals(target.getRace())) {
                        //影集
                        CopyMakeNewAlbumDialogFragment albumDialog = new CopyMakeNewAlbumDialogFragment(String.valueOf(videoId), "make_same_feed");
                        albumDialog.show(((BaseActivity) MainHot3SubAdapter.getContext(MainHot3SubAdapter.this)).getSupportFragmentManager(), "MainHot3SubAdapter---");
                    } else if ("old_photo".equals(target.getRace())) {
                        //老照片模板
                        if (target.getTemplate_info() != null) {
                            UnifyJumpHandler.INS.jump(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), target.getTemplate_info().getRoute(), false);
                        }
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("place", "2");
                        EventTracker.onEvent(63010010, eventMap);
                    } else if ("matting".equals(target.getRace())) {
                        // The split-body selection state and media cache are cleared before the
                        // picker opens, so an earlier session's picks do not carry over.
                        SplitBodySingleManager.INS.clear();
                        SplitBodyMediaSelectManager.INSTANCE.clearCache();
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                                .setCopyVideoId(String.valueOf(videoId)).setNeedOpenDirectory(true).setPlace4("make_same_feed");
                        NewPhotoAndVideoSelectActivity3.showActivity(MainHot3SubAdapter.getContext(MainHot3SubAdapter.this), params);
                    }

                    // The type sent with the event is "short" for video, "album" for new_album and
                    // "matting" for matting; old_photo and any other race send "".
                    if (!"video".equals(target.getRace())) {
                        if ("new_album".equals(target.getRace())) {
                            type = "album";
                        } else if ("matting".equals(target.getRace())) {
                            type = "matting";
                        } else {
                            type = "";
                        }
                    }

                    String information = "";
                    // For media rows, a visible bottom card title reports "music", otherwise
                    // "stencil"; other holders report "".
                    if (holder instanceof MediaHolder) {
                        information = (MediaHolder.getBottomCardTitle((MediaHolder) holder).getVisibility() == View.VISIBLE ? "music" : "stencil");
                    }

                    // These puts change the shared stat map in place. They last until the next
                    // click rebuilds it, so they also reach any later event sent from that map.
                    MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("place", place4);
                    MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("type", type);
                    MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("information", information);
                    // Matting items also report template kind, background id and, when present,
                    // the audio id.
                    if ("matting".equals(type)) {
                        if (target != null && target.getTemplate_info() != null) {
                            MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("kind", target.getTemplate_info().kind);
                            MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("background_id", String.valueOf(target.getTemplate_info().getTemplate_id()));
                            if (!TextUtils.isEmpty(target.getTemplate_info().audio_id)) {
                                MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this).put("music_id", target.getTemplate_info().audio_id);
                            }
                        }
                    }
                    EventTracker.onEvent(60009002, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                }
                break;
                case 2131370309:
                    EventTracker.onEvent(51704003, MainHot3SubAdapter.getStatParams(MainHot3SubAdapter.this));
                    MainHot3SubAdapter.callUpdateStatMap(MainHot3SubAdapter.this, item.getTopic_route());
                    break;
                default:
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
