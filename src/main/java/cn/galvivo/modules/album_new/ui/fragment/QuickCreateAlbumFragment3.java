/*
 * Shows one page of a quick-album preview, made of a title, a formatted time and a looping video
 * built from the page's MainHotLocalPhotoItemBean. The fragment reads its bean and page index in
 * onCreate and binds its views in onViewCreated. It starts playback there for page 0, or when an
 * EventBus PageEvent names its index; a PageEvent for any other index pauses it. When playback
 * ends, a finish view offers share and edit actions that log analytics and call back into a
 * Make2Activity host.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.im.chat.MessageTimeFormatter;

import analytics2.StatUtil;

import app.config.AppConfig;

import app.policy.GalleryExporter;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean;
import cn.galvivo.modules.main.ui.activity.Make2Activity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.PlayerLoadingView;
import cn.galvivo.modules.main.ui.views.custom.VideoFinishView;
import cn.galvivo.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class QuickCreateAlbumFragment3 extends BaseFragment {

    /**
     * Views bound in onViewCreated; they are null until that has run.
     */
    public ColorvPlayView playView;
    public PlayerLoadingView loadingView;
    public LinearLayout coverLayout;
    public TextView titleView;
    public TextView timeView;

    public MainHotLocalPhotoItemBean photoBean;
    public int pageIndex;

    /**
     * logoUrl is the cover chosen in showVideo; mp4Url is the last non-empty video URL passed to
     * showVideo, and it is what onShare saves.
     */
    public String logoUrl;
    public String mp4Url;

    /**
     * Set once the source has been handed to the player; after that, showVideo only resumes and
     * never calls setSource again.
     */
    public boolean playerPrepared = false;

    /**
     * Needs the fragment to have been created with arguments holding a Parcelable under "bean" and
     * an int under "page"; null arguments would throw here.
     */
    public final void readArguments(){
        photoBean = getArguments().getParcelable("bean");
        pageIndex = getArguments().getInt("page");
    }

    /**
     * Null data or an empty mp4_url leaves the page untouched. The method is synchronized, so per
     * instance the prepared check and the source setup run as one step. The first successful call
     * dereferences playView without a check, so onViewCreated must already have run.
     */
    public synchronized void showVideo(VideoCheckResponse data) {
        if(data == null){
            return;
        }

        if(ValidationUtils.isStringEmpty(data.mp4_url)){
            return;
        }

        // Stored before the branch, so a later call with a different URL changes what onShare
        // saves, while the player keeps its first source.
        mp4Url = data.mp4_url;

        if(playerPrepared){
            if(playView != null){
                coverLayout.setVisibility(View.GONE);
                playView.resume();
            }
        }else {

            // A non-empty logo_url wins; otherwise the CDN base and logo_path are joined by
            // AppConfig.joinUrl.
            String logo = data.logo_url;
            if (ValidationUtils.isStringNotEmpty(logo)) {
                logoUrl  = logo;
            } else {
                logoUrl  = AppConfig.joinUrl(data.cdn, data.logo_path);
            }

            ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), logoUrl, 0, playView.coverView);

            playView.setLooping(true);
            playView.setSource(data.mp4_url);
            playView.resume();
            coverLayout.setVisibility(View.GONE);
            playerPrepared = true;

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from here to onDestroy, and readArguments must run before
        // onViewCreated reads photoBean.
        EventBus.getDefault().register(this);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_album3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playView = (ColorvPlayView) view.findViewById(R.id.videoview);
        loadingView = (PlayerLoadingView) view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        coverLayout = (LinearLayout) view.findViewById(R.id.cover_layout);
        coverLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(photoBean.pageTitle);
        timeView = (TextView) view.findViewById(R.id.time);
        // The time is divided by 1000 with long division before formatting, e.g. 1,234,567 becomes
        // 1,234.
        timeView.setText(MessageTimeFormatter.formatChatDate(photoBean.time / 1000L));

        // Page 0 plays as soon as its views exist; other pages wait for a PageEvent carrying their
        // index.
        if(pageIndex == 0){
            showVideo(photoBean.data);
        }

        final VideoFinishView finishView = (VideoFinishView) view.findViewById(R.id.video_finish_view);

        finishView.setOnVideoFinishListener(new VideoFinishView.OnVideoFinishListener() {
            @Override
            public void onShare() {
                // The save runs before the host check, so it happens even when the host is not a
                // Make2Activity; the analytics event and the share only happen in that host.
                GalleryExporter.saveToGallery(mp4Url);
                FragmentActivity activity = getActivity();
                if(activity instanceof Make2Activity){
                    Map<String ,String> map = new HashMap<>();
                    map.put("quick_temp_id", photoBean.tempId);
                    StatUtil.onEvent(52401009, map);
                    ((Make2Activity)activity).doShare(0);
                }
            }

            @Override
            public void onEdit() {
                FragmentActivity activity = getActivity();
                if(activity instanceof Make2Activity){
                    Map<String ,String> map = new HashMap<>();
                    map.put("quick_temp_id", photoBean.tempId);
                    StatUtil.onEvent(52401010, map);
                    ((Make2Activity)activity).doEditor();
                }
            }
        });

        playView.setPlayCallback(new ColorvPlayView.PlayCallback() {
            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayEnd() {
                // Shows the share and edit overlay and logs the play-end event tagged with the
                // template id.
                finishView.setVisibility(View.VISIBLE);
                Map<String ,String> map = new HashMap<>();
                map.put("quick_temp_id", photoBean.tempId);
                StatUtil.onEvent(52401008, map);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Unregistering before release keeps later PageEvents from reaching a released player.
        EventBus.getDefault().unregister(this);
        if(playView != null){
            playView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if(playView != null){
            // Pauses only; the player is released in onDestroy, and a later matching PageEvent
            // resumes it through showVideo.
            playView.pause();
        }
        super.onStop();
    }

    // Plays the video when this page becomes the current one, otherwise pauses it.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playandPause(PageEvent event){
        // EventBus hands each PageEvent to every registered page on the main thread; only the page
        // whose index matches plays.
        if(event.getPageIndex() == pageIndex){
            showVideo(photoBean.data);
        }else{
            if(playView != null)
                playView.pause();
        }
    }


    /**
     * Posted to select the current page; carries that page's index.
     */
    public static class PageEvent{
        public int pageIndex;

        public PageEvent(int i) {
            pageIndex = i;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
