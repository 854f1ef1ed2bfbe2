/*
 * Shows a two-column grid of video materials, with an optional category header row. Pages come
 * from the server, or in history mode the whole local history is read at once and shown in
 * reverse. Factory methods set the mode flags before any view exists. onCreateView builds the
 * adapter that later loads fill, so loading must come after view creation. Preview taps drive one
 * shared player tracked by playView and selectedIndex, which the stop, hide and destroy hooks
 * release. Adding asks for a quality when HD exists, and deleting removes the record, both video
 * files and the grid item.
 */
package cn.galvivo.ui.activity.slide;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MaterialBeanResponse;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.adapter.MaterialAdapter;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.MaterialNetHeaderView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import state.FragmentState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

import api.ApiClient;

public class MaterialFragment extends BaseFragment implements
        MaterialNetHeaderView.MaterialHeaderCallback, MaterialAdapter.MaterialActionListener {
    /**
     * Created in onCreateView. Loads and deletes write into it, and setAdapterFlag and
     * setMaterials skip it while it is still null.
     */
    public MaterialAdapter adapter = null;
    /**
     * Response from the last fresh load. loadData uses the size of its material_list as the next
     * page offset.
     */
    public MaterialBeanResponse response;
    public MaterialBeanResponse.MaterialCat category;
    public ColorvPlayView playView;
    /**
     * Material index of the last previewed item, with the header row already subtracted. -1 means
     * none, as set again by onPreviewDismiss.
     */
    public int selectedIndex = -1;
    public boolean withHeader, recommended;
    public boolean historyMode;
    /**
     * Set by stopPlayback so the next tap on the same item replays from the start instead of
     * resuming.
     */
    public boolean playStopped;
    public boolean compactMode;
    public boolean searchMode;
    public boolean singleColumn;
    public String keyword;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public MaterialNetHeaderView netHeaderView;
    public BottomPopDialog qualityDialog;

    /**
     * Search fragments have no category and never load by themselves, since
     * onFragmentVisibleChange and onLoadMore skip search mode. Results come only from explicit
     * loadData calls after setKeyword.
     */
    public static MaterialFragment newSearchInstance(boolean searchMode) {
        MaterialFragment fragment = new MaterialFragment();
        fragment.category = null;
        fragment.compactMode = false;
        fragment.singleColumn = false;
        fragment.searchMode = searchMode;
        return fragment;
    }

    public static MaterialFragment newCategoryInstance(boolean withHeader, MaterialBeanResponse.MaterialCat category, boolean recommended, boolean historyMode) {
        return newCategoryInstanceWithFlag(withHeader, category, recommended, historyMode, false);
    }

    public static MaterialFragment newCategoryInstanceWithFlag(boolean withHeader, MaterialBeanResponse.MaterialCat category, boolean recommended, boolean historyMode, boolean compactMode) {
        return newInstance(withHeader, category, recommended, historyMode, compactMode, false);
    }

    public static MaterialFragment newInstance(boolean withHeader, MaterialBeanResponse.MaterialCat category, boolean recommended, boolean historyMode, boolean compactMode, boolean singleColumn) {
        MaterialFragment fragment = new MaterialFragment();
        fragment.withHeader = withHeader;
        fragment.category = category;
        fragment.recommended = recommended;
        fragment.historyMode = historyMode;
        fragment.compactMode = compactMode;
        fragment.singleColumn = singleColumn;
        return fragment;
    }

    @Override
    public void onPreviewClick(Material material, ColorvPlayView player, int position) {
        // Adapter positions count the header as item 0, so subtract it to get the material index.
        if (withHeader) {
            position -= 1;
        }

        // A different item stops the old player and starts this one. The same item pauses if
        // playing, replays if it finished or was stopped, and resumes otherwise. For example, with
        // a header, two taps at adapter position 3 both give index 2, so the second tap pauses the
        // playing video.
        if (selectedIndex != position) {
            stopPlayback();
            playMaterial(player, material, false);
        } else if (playView != null) {
            if (playView.isPlaying()) {
                playView.pause();
            } else if (player.completed || playStopped) {
                playMaterial(player, material, false);
            } else {
                playView.resume();
                playStopped = false;
            }
        }

        // Updated only after the branch, so stopPlayback above still reaches the previous player.
        playView = player;
        selectedIndex = position;

    }

    public final void startDownload(Material material, boolean hd) {
        // Materials of 2.9 seconds or less are refused with a toast, and longer ones download in
        // the background.
        if (material.getDuration() <= 2.9f) {
            ToastUtils2.showShortToast("暂不支持3秒内的素材");
        } else {
            new MaterialDownloadTask(this, hd, material).execute();

        }
    }

    /**
     * With loadNew, the response replaces the list and the header categories. Otherwise its page
     * is appended. Failures and empty bodies are ignored, leaving the grid as it was.
     */
    public final void loadMaterials(Integer offset, final boolean loadNew) {
        Call<MaterialBeanResponse> request = buildRequest(offset);
        // Nothing is loaded when no request was built.
        if (request == null) {
            return;
        }

        request.enqueue((new Callback<MaterialBeanResponse>() {
            @Override
            public void onFailure(Call<MaterialBeanResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<MaterialBeanResponse> call, Response<MaterialBeanResponse> response) {
                if (response != null && response.body() != null) {
                    MaterialBeanResponse res = response.body();
                    if (loadNew) {
                        MaterialFragment.this.response = res;
                        if (MaterialFragment.this.netHeaderView != null) {
                            MaterialFragment.this.netHeaderView.setCats(MaterialFragment.this.response.cats);
                        }

                        MaterialFragment.this.adapter.setMaterials(MaterialFragment.this.response.material_list);
                    } else {
                        MaterialFragment.this.adapter.appendMaterials(res.material_list);
                    }
                }

            }
        }
        ));
    }

    /**
     * Picks the endpoint by mode, in this order: search by keyword, then the recommended or
     * general list when there is no category, else the category's list. Each request asks for 20
     * items starting at offset.
     */
    public final Call<MaterialBeanResponse> buildRequest(Integer offset) {
        if (searchMode) {
            return ApiClient.getInstance().getApiService().searchMaterialList(this.keyword, offset, 20);
        }

        if (this.category == null) {
            return recommended ?
                    ApiClient.getInstance().getApiService().getRecommendedMaterials(offset, 20) :
                    ApiClient.getInstance().getApiService().getMaterialV2List(offset, 20)
                    ;
        } else {
            return ApiClient.getInstance().getApiService().getMaterialListLive(category.cat_id, offset, 20);
        }
    }

    @Override
    public void onCatClick2(MaterialBeanResponse.MaterialCat cat) {
        if (getActivity() != null) {
            ((MaterialActivity) getActivity()).onCatClick(cat);
        }

    }

    /**
     * In history mode only a fresh load reads the whole local history, reversed from the table's
     * order. Load-more does nothing in this mode.
     */
    public void loadData(boolean loadNew) {
        if (historyMode) {
            if (loadNew) {
                ArrayList<Material> materials = MaterialDao.getInstance().getMaterialHistory();
                Collections.reverse(materials);
                adapter.setMaterials(materials);
            }

        } else {
            // The next-page offset is the number of materials in the stored response. It is null
            // on a fresh load or when nothing is stored; for example, 20 stored materials give
            // offset 20.
            Integer offset = !loadNew && this.response != null && ValidationUtils.isCollectionNotEmpty(this.response.material_list) ? this.response.material_list.size() : null;
            // search results page by the adapter's item count
            loadMaterials(!loadNew && searchMode ? Integer.valueOf(adapter.getAdapterItemCount()) : offset, loadNew);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Toggles the adapter's delete mode, and is ignored until the view is built.
     */
    public void setAdapterFlag(boolean setFlag) {
        if (adapter != null) {
            adapter.setDeleteMode(setFlag);
        }
    }

    public void setMaterials(List<Material> materials) {
        if (adapter != null) {
            adapter.setMaterials(materials);
        }
    }

    @Override
    public void onAddMaterial(final Material material) {
        final User currentUser = ServerHandler.getCurrentUser();
        // Quality is asked only when an HD URL exists and a current user is present. Otherwise the
        // standard file downloads directly.
        if (ValidationUtils.isStringNotEmpty(material.hd_mp4_url) && currentUser != null) {
            // The dialog and its items are built once and reused. Only the click listener is
            // replaced each time, so it captures the latest material.
            if (qualityDialog == null) {
                qualityDialog = new BottomPopDialog(getContext());
                List<PopItem> items = new ArrayList<>();
                items.add(new PopItem("title", "选择素材清晰度"));
                items.add(new PopItem("low", "普通清晰度"));
                items.add(new PopItem("high", 2131235396, "高清晰度"));
                qualityDialog.setItems(items);
            }
            qualityDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                @Override
                public void onItemClick(PopItem item) {
                    switch (item.getKey()) {
                        case "low":
                            startDownload(material, false);
                            break;
                        case "high":
                            // HD needs a vip value of 3. Any other value opens the VIP center
                            // instead of downloading.
                            if (currentUser != null && currentUser.getVip().intValue() != 3) {
                                NewVipCenterActivity.showActivity(getContext(), "material");
                            } else {
                                startDownload(material, true);
                            }
                            break;
                    }
                }
            });
            qualityDialog.show();
        } else {
            startDownload(material, false);
        }
    }

    /**
     * Clears playStopped so a later pause and tap on the same item resumes rather than replays.
     */
    public final void playMaterial(ColorvPlayView player, Material material, boolean autoPlay) {
        player.play(material, autoPlay);
        playStopped = false;
    }

    /**
     * Besides pausing, resets the controller and shows the cover again. It marks playback as
     * stopped so the next tap on that item starts over.
     */
    public final void stopPlayback() {
        if (playView != null) {
            playView.pause();
            playView.controller.reset();
            playStopped = true;
            playView.coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteMaterial(final Material material, final int position) {
        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setMessage("确定要删除吗？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // On confirm, removes the record and deletes the HD and standard files if they
                // exist, then removes the grid item.
                MaterialDao.getInstance().deleteFav(material);
                FileUtil.INS.deleteFileOnExist(AppConfig.externalDir + material.hd_mp4_path);
                FileUtil.INS.deleteFileOnExist(AppConfig.externalDir + material.mp4_path);
                // The adapter gets both the material index without the header and the raw adapter
                // position. For example, with a header, position 4 removes material 3 at row 4.
                int itemPosition = hasNetHeader(MaterialFragment.this) ? position - 1 : position;
                adapter.removeMaterial(itemPosition, position);
            }
        });
        dialog.show();
    }

    @Override
    public void onSearchClick2() {
        if (getActivity() != null) {
            ((MaterialActivity) getActivity()).onSearchClick();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131559257, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.layoutManager = new GridLayoutManager(getActivity(), 2);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.adapter = new MaterialAdapter(getActivity(), this, this.historyMode, singleColumn);
        // Compact mode hides the add button on every item.
        this.adapter.hideAddButton= this.compactMode;
        if (this.withHeader) {
            this.netHeaderView = new MaterialNetHeaderView(getContext());
            this.netHeaderView.setMaterialHeaderCallBack(this);
            this.adapter.setHeaderView(this.netHeaderView, this.recyclerView);
        }

        final int verticalSpacing = AppUtil.dp2px(10F);
        // The space left in a row after two 167dp cells is halved, and each cell side gets a third
        // or two thirds of it. Example: 1080 px at 3x density gives (1080 - 1002) / 2 = 39, so
        // left cells get 26 left and 13 right.
        final int spcWidth = ((MyApplication.getScreenSize()).width() - AppUtil.dp2px(167F) * 2) / 2;
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                // Only the first two adapter positions get top spacing, and only when there is no
                // header. Every other item has no top offset.
                if (index != 0 && index != 1 || hasNetHeader(MaterialFragment.this)) {
                    outRect.top = 0;
                } else {
                    outRect.top = verticalSpacing;
                }

                // Even material positions (header row excluded) are left cells with more outer
                // margin; e.g. spcWidth 30 gives left 20, right 10, mirrored for odd positions.
                int column = hasNetHeader(MaterialFragment.this) && index > 0 ? index - 1 : index;
                if (column % 2 == 0) {
                    outRect.left = spcWidth / 3 * 2;
                    outRect.right = spcWidth / 3;
                } else {
                    outRect.left = spcWidth / 3;
                    outRect.right = spcWidth / 3 * 2;
                }

                // Every item gets 10dp of space below it.
                outRect.bottom = verticalSpacing;
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        if (this.playView != null) {
            this.playView.stop(); // 停止播放视频
        }
        super.onDestroy();
    }

    /**
     * Search mode never pages from here. Other modes ask for the next page, which history mode
     * ignores.
     */
    @Override
    public void onLoadMore() {
        if (!this.searchMode) {
            this.loadData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops the preview and marks it stopped, so returning replays rather
        // than resumes.
        this.stopPlayback();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses the preview when the page is hidden, unless the base class's ignoreVisibleHint
        // flag is set.
        if (!this.ignoreVisibleHint && !isVisibleToUser && this.playView != null) {
            this.playView.pause();
        }

    }

    @Override
    public void onPreviewDismiss() {
        this.selectedIndex = -1;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean enable, boolean visible) {
        // Each visibility change reloads the first page outside search mode, replacing the current
        // list.
        if (!this.searchMode) {
            this.loadData(true);
        }

    }

    /**
     * Static accessor for withHeader, used by the delete handler and the item decoration.
     */
    public static boolean hasNetHeader(MaterialFragment fragment) {
        return fragment.withHeader;
    }

}
