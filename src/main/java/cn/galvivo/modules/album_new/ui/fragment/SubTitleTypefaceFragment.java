/*
 * Shows a horizontal list of subtitle typefaces, lets the user pick one, and downloads a
 * typeface's files before it can be picked. onCreateView fills the list from a JSON copy kept in
 * preferences. Each visibility change calls requestFaces, which replaces the list with the server
 * table and rewrites that copy. The chosen face is written to the shared MediaSingleInstance
 * (fontId, fontCloudCode, font_data) and announced with a TypeFaceEvent; selectedIndex tracks the
 * current pick and savedIndex the face matched when the list was last loaded, so restoreSelection
 * can return to it. Download progress comes back from DownloadPresenter through the handler, which
 * updates the face at the message's position and rebinds that row.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import cn.galvivo.modules.album_new.model.bean.TypeFaceEvent;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import state.FragmentState;

import analytics2.StatUtil;

public class SubTitleTypefaceFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public SubTitleAdapter adapter;
    public List<SubTitleTypeFaceBody.SubTitleTypeFace> faces;
    /**
     * Index in faces of the face picked now, or -1 when none; set by markSelectedFaces, selectFace
     * and restoreSelection.
     */
    public int selectedIndex = -1;
    /**
     * Index of the face that matched MediaSingleInstance.fontId when the list was last loaded, or
     * -1; restoreSelection and resolveFace(false) fall back to it, and selectFace leaves it
     * unchanged.
     */
    public int savedIndex = -1;
    public DownloadPresenter downloadPresenter;
    /**
     * Parameters sent with every click statistic: device id, video type and, only when a user is
     * logged in, the VIP value.
     */
    public Map<String, String> map = new HashMap<>();
    /**
     * Preference key under which the whole last server body is stored as JSON.
     */
    public static String cacheKey = "v1_subtitletypeface";

    /**
     * Receives download updates from DownloadPresenter; msg.obj must be a DownloadBean whose
     * position is a valid index in faces, or the get throws.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadBean body = (DownloadBean) msg.obj;
            SubTitleTypeFaceBody.SubTitleTypeFace face = faces.get(body.position);
            switch (msg.what) {
                // 124 and 125 both keep the row in its downloading state; 126 ends it and takes
                // isLocal from downloadSuccess.
                case 124:
                    face.isDownLoad = true;
                    break;
                case 125:
                    face.isDownLoad = true;
                    break;
                case 126:
                    face.isDownLoad = false;
                    face.isLocal = body.downloadSuccess;
                    break;
                default:
                    break;
            }
            // Rebinds just this one row, and onBindViewHolder then recomputes isLocal from the
            // file on disk.
            adapter.notifyItemChanged(body.position);
        }
    };

    public SubTitleTypefaceFragment() {
        this.faces = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        map.put("udId", "" + AppConfig.deviceId);
        map.put("videoType","album");
        // The map outlives the view, so vip is removed when no user is logged in to keep an
        // earlier value from being sent.
        if (ServerHandler.getCurrentUser() != null) {
            map.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            map.remove("vip");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The cached table is shown at once; requestFaces later replaces it when the fragment
        // becomes visible.
        List<SubTitleTypeFaceBody.SubTitleTypeFace> list = loadCachedFaces();
        if (list != null && ValidationUtils.isCollectionNotEmpty(list)) {
            faces.clear();
            // Marking runs on the new list before it is copied in, so selectedIndex and savedIndex
            // index the same order as faces.
            markSelectedFaces(list);
            faces.addAll(list);
        }
        adapter = new SubTitleAdapter();
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A presenter from an earlier view is released before a new one is created and wired to
        // the handler.
        if (downloadPresenter != null) {
            downloadPresenter.release();
        }
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.handler = handler;
        return view;
    }

    /**
     * 标记当前选中的字体
     *
     * @param list
     */
    public final void markSelectedFaces(List<SubTitleTypeFaceBody.SubTitleTypeFace> list) {
        // Both indices are reset first, so a list with no face matching MediaSingleInstance.fontId
        // leaves them at -1. If several faces share that id the last one wins; for example a
        // single match at index 2 of three faces sets both indices to 2.
        selectedIndex = -1;
        savedIndex = -1;
        for (SubTitleTypeFaceBody.SubTitleTypeFace face : list) {
            if (face.font_id.equals(MediaSingleInstance.INSTANCE.fontId)) {
                face.isSelect = true;
                selectedIndex = list.indexOf(face);
                savedIndex = selectedIndex;
            } else {
                face.isSelect = false;
            }
        }
    }

    /**
     * 请求字幕样式数据
     */
    public final void requestFaces() {
        ApiClient.getInstance().getApiService().getSubTitleTypeFaceTable(1, AlbumRenderContext.getRenderVersion(), MediaSingleInstance.INSTANCE.place).enqueue(new Callback<BaseResponse<SubTitleTypeFaceBody>>() {
            @Override
            public void onFailure(Call<BaseResponse<SubTitleTypeFaceBody>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<SubTitleTypeFaceBody>> call, Response<BaseResponse<SubTitleTypeFaceBody>> response) {
                // A failed call, an empty body or an empty table all leave the current list and
                // the cache untouched.
                if (response.body() != null && response.body().data != null) {
                    if (ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                        faces.clear();
                        markSelectedFaces(response.body().data.table);
                        faces.addAll(response.body().data.table);
                        adapter.notifyDataSetChanged();
                        // Only a non-empty table is written to the cache.
                        cacheFaces(response.body().data);
                    }
                }

            }
        });
    }

    /**
     * Returns the face at selectedIndex and also records it as MediaSingleInstance.font_data;
     * returns null when faces is empty or nothing is picked.
     */
    public SubTitleTypeFaceBody.SubTitleTypeFace getSelectedFace() {
        SubTitleTypeFaceBody.SubTitleTypeFace face = null;
        if (ValidationUtils.isCollectionNotEmpty(faces)) {
            if (selectedIndex > -1) {
                face = faces.get(selectedIndex);
                MediaSingleInstance.INSTANCE.font_data = face;
            }
        }
        return face;
    }

    /**
     * With force it behaves like getSelectedFace. Without it, it returns the face at savedIndex
     * and leaves font_data alone. In both cases null is returned unless selectedIndex is set, so a
     * saved face is ignored once the selection is cleared.
     */
    public SubTitleTypeFaceBody.SubTitleTypeFace resolveFace(boolean force) {
        SubTitleTypeFaceBody.SubTitleTypeFace face = null;
        if (ValidationUtils.isCollectionNotEmpty(faces)) {
            if (selectedIndex > -1) {
                if (force) {
                    face = faces.get(selectedIndex);
                    MediaSingleInstance.INSTANCE.font_data = face;
                } else if (savedIndex > -1) {
                    face = faces.get(savedIndex);
                }
            }
        }
        return face;
    }

    /**
     * Binds faces to rows; holders built with the flag false find no child views, and only
     * onCreateViewHolder passes true.
     */
    public class SubTitleAdapter extends BaseRecyclerAdapter<SubTitleViewHolder> {

        @Override
        public SubTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean safeTyped) {
            return new SubTitleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.app_item_recycler_typeface, parent, false), true);
        }

        @Override
        public int getAdapterItemCount() {
            return faces.size();
        }

        @Override
        public SubTitleViewHolder getViewHolder(View view) {
            return new SubTitleViewHolder(view, false);
        }

        @Override
        public void onBindViewHolder(SubTitleViewHolder holder, int pos, boolean isSafe) {
            // The adapter position is captured for the click handler and the download request,
            // whose reply later rebinds this index.
            final int position = holder.getAdapterPosition();
            final SubTitleTypeFaceBody.SubTitleTypeFace face = faces.get(position);
            if (position == 0) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            // Selection is recomputed from MediaSingleInstance.fontId on every bind, so the shared
            // fontId, not the isSelect set by selectFace, decides which row is highlighted.
            if (face.font_id.equals(MediaSingleInstance.INSTANCE.fontId)) {
                face.isSelect = true;
            } else {
                face.isSelect = false;
            }
            // The local file is config_path under the external directory with every ".gz" removed,
            // e.g. "fonts/a.ttf.gz" becomes externalDir + "fonts/a.ttf"; isFileChanged compares
            // that file against config_etag.
            String path = AppConfig.externalDir + face.config_path;
            path = path.replace(".gz", "");
            if (DownloadPresenter.isFileChanged(path, face.config_etag)) {
                //文件有更新
                // 需要下载文件
                face.isLocal = false;
            } else {
                face.isLocal = true;
            }
            //初始化图标
            if (face.isLocal) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                if (face.isDownLoad) {
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
            }
            // Selected rows get the selected frame and pic_1_url; others get the normal frame and
            // pic_0_url.
            if (face.isSelect) {
                holder.container.setBackgroundResource(R.drawable.type_face_selected);
                ImageLoader.loadImageSimple(getContext(), face.pic_1_url, holder.preview);
            } else {
                holder.container.setBackgroundResource(R.drawable.type_face_normal);
                ImageLoader.loadImageSimple(getContext(), face.pic_0_url, holder.preview);

            }
            if (face.isDownLoad) {
                // The animation starts only when the progress view goes from hidden to shown, so
                // repeated rebinds during a download do not restart it.
                if (holder.progress.getVisibility() == View.GONE) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.startAnimation();
                }
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.progress.stopAnimation();
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatUtil.onEvent(61007016, map);
                    // A complete face is selected at once; an incomplete one starts a download,
                    // and the isDownLoad check keeps a second tap from starting another. A
                    // finished download does not select the face, so the user taps again.
                    if (face.isLocal) {
                        //文件齐全,选中
                        selectFace(position);
                    } else {
                        //文件不全,需要下载
                        if (!face.isDownLoad) {
                            //目前没有下载,那么开始下载
                            face.isDownLoad = true;
                            if (downloadPresenter != null) {
                                downloadPresenter.downloadSubTitleTypeFace(face, position);
                            }
                        }

                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        /**
         * Clears every flag, marks the tapped face, and writes its font_id and cloud_code to
         * MediaSingleInstance before posting TypeFaceEvent; savedIndex is untouched, so
         * restoreSelection can still return to the earlier pick.
         */
        public final void selectFace(int position) {
            for (SubTitleTypeFaceBody.SubTitleTypeFace subTitleTypeFace : faces) {
                subTitleTypeFace.isSelect = false;
            }
            faces.get(position).isSelect = true;
            adapter.notifyDataSetChanged();
            selectedIndex = position;
            MediaSingleInstance.INSTANCE.fontId = faces.get(position).font_id;
            MediaSingleInstance.INSTANCE.fontCloudCode = faces.get(position).cloud_code;
            EventBus.getDefault().post(new TypeFaceEvent(""));
        }
    }


    public class SubTitleViewHolder extends XBaseViewHolder {
        public View topDivider;
        public RelativeLayout container;
        public ImageView preview;
        public ImageView downloadIcon;
        public DownLoadProgressView progress;

        /**
         * When safeTypeCast is false no child views are looked up and all fields stay null.
         */
        public SubTitleViewHolder(View view, boolean safeTypeCast) {
            super(view, safeTypeCast);
            if (safeTypeCast) {
                topDivider = view.findViewById(R.id.divider1);
                container = (RelativeLayout) view.findViewById(R.id.container);
                preview = (ImageView) view.findViewById(R.id.preview_image);
                progress = (DownLoadProgressView) view.findViewById(R.id.progress);
                downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
            }
        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean matchMode, boolean safeCast) {
        super.onFragmentVisibleChange(state, matchMode, safeCast);
        // Every visibility change fetches the table again, whatever the new state is.
        requestFaces();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the presenter nulled, later taps skip the download call.
        if (downloadPresenter != null) {
            downloadPresenter.release();
            downloadPresenter = null;
        }
    }

    public final List<SubTitleTypeFaceBody.SubTitleTypeFace> loadCachedFaces() {
        // Returns null when nothing is cached, when parsing yields null, or when the stored table
        // is empty; onCreateView then keeps whatever faces already holds.
        String json = MyPreference.INSTANCE.getAttributeString(cacheKey, null);
        if (json != null) {
            SubTitleTypeFaceBody body = JsonUtil.fromJson(json, SubTitleTypeFaceBody.class);
            if (body != null && ValidationUtils.isCollectionNotEmpty(body.table)) {
                return body.table;
            }
        }
        return null;
    }

    public void restoreSelection() {
        // Does nothing on an empty list. Otherwise it puts back the face found at load time:
        // savedIndex 2 after the user tapped index 4 makes index 2 selected again and restores its
        // fontId and cloud_code, while savedIndex -1 clears both shared font fields to null. No
        // TypeFaceEvent is posted.
        if (ValidationUtils.isCollectionNotEmpty(faces)) {
            for (SubTitleTypeFaceBody.SubTitleTypeFace face : faces) {
                face.isSelect = false;
            }
            if (savedIndex >= 0) {
                faces.get(savedIndex).isSelect = true;
                selectedIndex = savedIndex;
                MediaSingleInstance.INSTANCE.fontId = faces.get(selectedIndex).font_id;
                MediaSingleInstance.INSTANCE.fontCloudCode = faces.get(savedIndex).cloud_code;
            } else {
                // savedIndex < 0, no font was saved, select nothing
                selectedIndex = -1;
                MediaSingleInstance.INSTANCE.fontId = null;
                MediaSingleInstance.INSTANCE.fontCloudCode = null;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void cacheFaces(SubTitleTypeFaceBody body) {
        // A null body leaves the previous cache in place.
        if (body == null) {
            return;
        }
        String json = JsonUtil.toJson(body);
        MyPreference.INSTANCE.setAttributeString(cacheKey, json);
    }
}
