/*
 * Shows a fixed horizontal row of four audio entries (volume, music, MV and recording) whose state
 * lives in the shared SplitBodySingleManager.INS rather than in this fragment. Each bind reads the
 * manager's saved audio list, MV bean or record list to decide whether a row shows its arrow.
 * Clicks post a MusicRefreshEvent, open a picker activity for result, or ask for the record-audio
 * permission first. loadAudioList converts the manager's LocalAudioJSONBean entries into
 * ResourceAudio objects, which the music row turns into MusicBean items for the picker. onResume
 * redraws the rows so arrows follow changes made in the launched screens.
 */
package cn.galvivo.modules.split_body.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.activity.SplitRecordActivity;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;
import state.FragmentState;
import org.greenrobot.eventbus.EventBus;
import events.MusicRefreshEvent;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitBodyMusicFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public MusicItemAdapter adapter;
    /**
     * Rebuilt by loadAudioList on each music-row click; it is null, not an empty list, when the
     * manager holds no saved audio.
     */
    public List<ResourceAudio> audioList;

    /**
     * Copied from the manager in onCreateView and again in every onStart.
     */
    public boolean openOriginalSound = false; // 是否开启原声
    /**
     * Filled in onCreateView with the device id, the video type "matting" and, only when a user is
     * logged in, the vip value; put overwrites keys if the view is created again.
     */
    public Map<String, String> extraParams = new HashMap<>();


    public static SplitBodyMusicFragment newInstance() {
        return new SplitBodyMusicFragment();
    }

    /**
     * Redraws all four rows; does nothing if called before onCreateView has created the adapter.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces audioList with a new list built from the manager's mAudioBeanList, one
     * ResourceAudio per bean in the same order, so repeated calls never append duplicates.
     */
    public final void loadAudioList() {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (ValidationUtils.isCollectionNotEmpty(splitBodyManager.mAudioBeanList)) {
            ResourceAudio music = null;
            audioList = new ArrayList<ResourceAudio>();
            for (LocalAudioJSONBean jsonMusic : splitBodyManager.mAudioBeanList) {
                music = new ResourceAudio();
                music.setName(jsonMusic.name);
                music.setPath(FilePathUtil.resolvePath(jsonMusic.path));
                // Local files get type 1 and all others type 2; for example, beans with local true
                // then false become types 1 and 2.
                music.setType(jsonMusic.local ? 1 : 2);
                music.setEtag(jsonMusic.etag);
                music.setStart(jsonMusic.start);
                music.setEnd(jsonMusic.end);
                music.setSinger(jsonMusic.artist);
                music.faved = jsonMusic.faved;
                music.material_id = jsonMusic.material_id;
                music.artist_id = jsonMusic.artist_id;
                music.artist_icon = jsonMusic.artist_icon;

                audioList.add(music);
            }

        } else {
            // Callers must check audioList with isCollectionNotEmpty rather than iterate it
            // directly.
            audioList = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559331, container, false);

        recyclerView = rootView.findViewById(2131366921);
        // Horizontal orientation with reverseLayout false lays the four entries out left to right
        // in position order.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;

        // Snapshot of the manager flag; it goes stale until the next onStart refreshes it.
        openOriginalSound = splitBodyManager.mOpenOriginalSound;
        extraParams.put("udId", "" + AppConfig.deviceId);
        extraParams.put("videoType", "matting");
        if (ServerHandler.getCurrentUser() != null) {
            // The vip key is left out entirely when there is no current user.
            extraParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }

        adapter = new MusicItemAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code used by the recording row; only the first result is checked
        // because that request asks for a single permission.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the recording screen opens here, since the click that asked for the
                // permission returned without opening it.
                SplitRecordActivity.showActivityForResult(getActivity());
            } else {
                ToastUtils2.showShortToast(MyApplication.getAppContext(), "抱歉，缺乏录音权限，无法使用录音功能");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so each arrow reflects manager state changed by activities
        // started for result.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        // Re-reads the flag each time the fragment becomes started, picking up changes made while
        // it was stopped.
        openOriginalSound = splitBodyManager.mOpenOriginalSound;
    }


    /**
     * Views are looked up only when viewCache is true; holders built with false leave every view
     * field null.
     */
    public class MusicItemViewHolder extends XBaseViewHolder {

        public View indicatorView;
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;
        public ImageView arrowView;

        public MusicItemViewHolder(View itemView, boolean viewCache) {
            super(itemView, viewCache);

            if (viewCache) {
                indicatorView = itemView.findViewById(2131370702);
                itemLayout = itemView.findViewById(2131367193);
                iconView = itemView.findViewById(2131364384);
                titleView = itemView.findViewById(R.id.tv_desc);
                arrowView = itemView.findViewById(2131364197);
            }
        }
    }

    /**
     * Binding is driven purely by position: rows 0 to 3 each map to one fixed entry.
     */
    public class MusicItemAdapter extends BaseRecyclerAdapter<MusicItemViewHolder> {

        @Override
        public MusicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean viewCache) {
            // Always passes true so the holder's views are looked up.
            return new MusicItemViewHolder(LayoutInflater.from(getContext()).inflate(
                    2131559703, parent, false), true);
        }

        @Override
        public MusicItemViewHolder getViewHolder(View itemView) {
            // Passes false, so the returned holder's view fields stay null.
            return new MusicItemViewHolder(itemView, false);
        }

        @Override
        public void onBindViewHolder(MusicItemViewHolder holder, final int position, boolean isItem) {

            // Holders are recycled between positions, so arrow, indicator and listener are reset
            // first; otherwise a row could keep another row's arrow or click handler.
            holder.arrowView.setVisibility(View.GONE);
            holder.indicatorView.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);

            if (position == 0) {
                holder.indicatorView.setVisibility(View.VISIBLE);

                holder.iconView.setImageResource(2131235407);
                holder.titleView.setText("音量");
                // The volume row opens no screen: it redraws the rows and posts a
                // MusicRefreshEvent for whichever subscriber handles volume.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new MusicRefreshEvent());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            } else if (position == 1) {
                // The arrow shows only when the manager already has saved music.
                if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mAudioBeanList)) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }

                holder.iconView.setImageResource(2131230866);
                holder.titleView.setText("音乐");
                holder.titleView.setTextColor(Color.parseColor("#dfdfdf"));

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        StatUtil.onEvent(53904028);

                        // The manager's duration, narrowed to int by the cast, is passed as the
                        // picker's first argument.
                        int audioStartTime = (int) SplitBodySingleManager.INS.mDuration;  //视频时长
                        ArrayList<MusicNetBeanResponse.MusicBean> originList = new ArrayList<>();

                        // Reloaded on each click so the picker gets the current manager list; with
                        // nothing saved, originList is passed empty rather than null.
                        loadAudioList();
                        if (ValidationUtils.isCollectionNotEmpty(audioList)) {
                            for (int i = 0; i < audioList.size(); i++) {
                                originList.add(audioList.get(i).resourceAudioTransMusicBean());
                            }

                        }

                        // Requires the hosting context to be a BaseActivity, otherwise the cast
                        // throws ClassCastException.
                        MultiMusicNewActivity.showActivityForResult((BaseActivity) getContext(),
                                audioStartTime, originList, null, "matting");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            } else if (position == 2) {
                // The arrow shows only when an MV music bean is already chosen.
                if (SplitBodySingleManager.INS.mvMusicBean != null) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }

                holder.iconView.setImageResource(2131230868);
                holder.titleView.setText("MV");
                holder.titleView.setTextColor(Color.parseColor("#dfdfdf"));

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        StatUtil.onEvent(53904029);

                        // Requires the hosting context to be an Activity for the cast.
                        MvMusicSelectActivity.showActivityForResult((Activity) getContext(),
                                2, null, null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (position == 3) {
                // The arrow shows only when the manager has saved recordings.
                if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mRecordBeanList)) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }

                holder.iconView.setImageResource(2131235408);
                holder.titleView.setText("录音");
                holder.titleView.setTextColor(Color.parseColor("#dfdfdf"));

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        StatUtil.onEvent(53904030);

                        // Runtime permission checks apply only from API 23; on older versions the
                        // permission is granted at install, so the code goes straight to the
                        // recording screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissionArray = new String[]{
                                    Manifest.permission.RECORD_AUDIO
                            };

                            if (getActivity().checkSelfPermission(permissionArray[0]) != PackageManager.PERMISSION_GRANTED) {
                                // Requesting through the fragment routes the answer to this
                                // fragment's onRequestPermissionsResult with code 101, which opens
                                // the recording screen on grant.
                                SplitBodyMusicFragment.this.requestPermissions(permissionArray, 101);
                                // Tracked before the early return so each click is still recorded
                                // once.
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }

                        //点击事件
                        StatUtil.onEvent(52112011);
                        SplitRecordActivity.showActivityForResult(SplitBodyMusicFragment.this.getActivity());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            if (position > 3) {
                holder.itemLayout.setBackgroundResource(2131234666);
            } else {
                holder.itemLayout.setBackgroundResource(2131234408);
            }
        }

        @Override
        public int getAdapterItemCount() {

            // Fixed at four to match the position branches 0 to 3 in onBindViewHolder.
            return 4;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean b, boolean predicted) {
        super.onFragmentVisibleChange(fragmentState, b, predicted);
    }
}
