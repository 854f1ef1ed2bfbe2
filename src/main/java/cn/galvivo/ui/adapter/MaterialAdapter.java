/*
 * Binds a list of Material records into RecyclerView rows and opens a full-screen dialog that
 * previews one material with a player, a favorite toggle and an add or delete button. The adapter
 * owns the list, the deleteMode flag and a single reused Dialog, and both holder types read those
 * fields to choose what to show and which listener callback to fire. A row tap goes through
 * showPreviewDialog, which builds the dialog on first use, binds a fresh PreviewViewHolder onto
 * its view and asks the listener to start playback. Each analytics event copies commonParams,
 * filled once in the constructor, and adds the tapped material's server id taken from a view tag.
 * Binding a row near the end of the list also asks the listener to load more.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.AppConfig;
import events.EventDispatcher;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.MaterialFavEvent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialAdapter extends BaseRecyclerAdapter<MaterialAdapter.MaterialItemViewHolder> {

    /**
     * Backing list, which stays null until setMaterials or appendMaterials supplies one;
     * getAdapterItemCount then reports 0. appendMaterials adds into the very list passed to
     * setMaterials, so the caller's list grows too.
     */
    public List<Material> materials;
    public Activity activity;
    public MaterialActionListener listener;
    /**
     * Read only in bindPreviewItem, where it hides the preview's favorite button; rows have no
     * favorite control.
     */
    public boolean hideFavButton;
    /**
     * Switches the row and preview action buttons between delete and add, and makes row taps do
     * nothing.
     */
    public boolean deleteMode;

    /**
     * Positions that have already fired onLoadMore. Only setMaterials clears it, so appending
     * keeps the earlier entries.
     */
    public Set<Integer> loadMoreTriggered = new HashSet<>();

    /**
     * Created on the first preview and reused for every later one; dialogView is the shared
     * content view that each PreviewViewHolder binds onto.
     */
    public Dialog dialog;
    public View dialogView;
    /**
     * Takes effect only outside delete mode, and nothing in this class sets it.
     */
    public boolean hideAddButton;

    public Drawable addIcon;
    public Drawable deleteIcon;

    /**
     * Base analytics map. Each event copies it, so per-event keys such as template_id never leak
     * into later events.
     */
    public Map<String, String> commonParams = new HashMap<>();

    public MaterialAdapter(Activity activity,
                           MaterialActionListener listener,
                           boolean hideFavButton,
                           boolean deleteMode) {
        this.activity = activity;
        this.listener = listener;
        this.hideFavButton = hideFavButton;
        this.deleteMode = deleteMode;
        // Both icons are sized to 24dp squares because setCompoundDrawables draws with the
        // drawable's own bounds. addIcon is used without a null check, while deleteIcon has one.
        addIcon = activity.getDrawable(R.mipmap.icon_shop_add);
        int px24 = AppUtil.dp2px(24f);
        addIcon.setBounds(0, 0, px24, px24);
        deleteIcon = activity.getDrawable(R.mipmap.iv_delete);
        if (deleteIcon != null)
            deleteIcon.setBounds(0, 0, px24, px24);

        // The device id and vip level are captured once at construction, so a login after the
        // adapter exists leaves vip out of every event.
        commonParams.put("udId", "" + AppConfig.deviceId);
        commonParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null)
            commonParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
    }

    /**
     * Replaces the list reference and redraws every row. Clearing the trigger set lets the new
     * list prefetch again at its own threshold.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        loadMoreTriggered.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies only the inserted range starting at the old size. For example, 40 existing items
     * plus 20 new ones notify positions 40 through 59.
     */
    public void appendMaterials(List<Material> materials) {
        if (this.materials == null)
            this.materials = new ArrayList<>();
        int oldSize = this.materials.size();
        this.materials.addAll(materials);
        notifyItemRangeInserted(oldSize, materials.size());
    }

    /**
     * Reads the material at postion and sends an unfavorite request without waiting for or acting
     * on its result. It then removes the entry at index from the list straight away.
     */
    public void removeMaterial(int index, int postion) {
        if (EmptyCheckUtil.isCollectionNotEmpty(materials) &&
                postion >= 0 && postion < materials.size()) {
            // 从服务器上删除
            Material material = materials.get(postion);
            ApiClient.getInstance().getApiService().unfavMaterial(material.getIdInServer())
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                        }
                    });
            // 均从列表中删除
            materials.remove(index);
            notifyItemRemoved(postion);
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null or empty list counts as zero rows, which also makes the prefetch target in
        // onBindViewHolder negative.
        return EmptyCheckUtil.isCollectionNotEmpty(materials) ? materials.size() : 0;
    }

    @Override
    public MaterialItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Every view type inflates item_material; isItem is handed to the holder, whose
        // constructor does not read it.
        return new MaterialItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_material, parent, false), isItem);
    }

    @Override
    public void onBindViewHolder(MaterialItemViewHolder holder, int position, boolean isItem) {

        Material material = materials.get(position);
        holder.material = material;
        if (EmptyCheckUtil.isStringNotEmpty(material.logo_url))
            ImageLoader.loadImageWithDefaults(activity, material.logo_url, 0, holder.coverImage);
        // Both clickable views carry the server id as a tag, so the click handler can report it in
        // analytics without looking up the material.
        holder.itemLayout.setTag(material.getIdInServer());
        holder.actionText.setTag(material.getIdInServer());
        holder.titleText.setText(material.getName());
        // The label follows deleteMode, and setDeleteMode rebinds all rows so visible labels
        // change at once.
        if (deleteMode)
            holder.actionText.setText("删除");
        else
            holder.actionText.setText("添加");
        // Prefetch fires once the item 20 from the end is bound; with 100 items that is position
        // 80. Recording the position keeps rebinding the same row from calling onLoadMore again;
        // the set is cleared whenever a new list is set, so a refreshed list can trigger again.
        // Lists shorter than 20 give a negative target and never prefetch.
        if (position == (getAdapterItemCount() - 20) && !loadMoreTriggered.contains(position)) {
            // 提前触发预加载更多列表
            loadMoreTriggered.add(position);
            if (listener != null)
                listener.onLoadMore();
        }
    }



    @Override
    public MaterialItemViewHolder getViewHolder(View headerView) {
        // Header views are wrapped in the same holder type as rows, so its constructor looks up
        // the row child ids inside whatever view is passed.
        return new MaterialItemViewHolder(headerView, false);
    }

    /**
     * Each call builds a new PreviewViewHolder over the shared dialogView. Because
     * setOnClickListener replaces any earlier listener, clicks in the dialog reach the holder for
     * the latest position. Binding runs before show, so onPreviewClick fires before the dialog is
     * visible.
     */
    public final void showPreviewDialog(int position) {
        if (dialog == null)
            createPreviewDialog();
        PreviewViewHolder holder = new PreviewViewHolder(dialogView, position);
        bindPreviewItem(holder, position);
        dialog.show();
    }

    public final void createPreviewDialog() {
        dialog = new Dialog(activity, R.style.material_preview);
        // Inflating against the activity's content root with attachToRoot false lets the layout
        // params resolve against a parent without adding the view to the activity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        dialogView = LayoutInflater.from(activity).inflate(R.layout.item_preview_material, content, false);
        dialog.setContentView(dialogView);
    }

    /**
     * Fills the preview from the material at position. It then resets the player before
     * setMaterial, so a clip left over from the last preview stops and the cover shows again.
     * Last, it asks the listener to start playback, or shows a no-network toast instead.
     */
    public final void bindPreviewItem(PreviewViewHolder holder, int position) {

        Material material = materials.get(position);
        holder.material = material;
        if (EmptyCheckUtil.isStringNotEmpty(material.tag_url)) {
            holder.coverImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(activity, material.tag_url, 0, holder.coverImage);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }
        // The faved flag drives both the selected state and the label of the favorite text.
        holder.favText.setSelected(material.faved);
        holder.favText.setText(material.faved ? "已收藏" : "收藏");
        if (hideFavButton)
            holder.favView.setVisibility(View.GONE);
        else
            holder.favView.setVisibility(View.VISIBLE);
        holder.favView.setTag(material.getIdInServer());
        holder.addView.setTag(material.getIdInServer());
        // In delete mode the action button is always shown, whatever hideAddButton says.
        if (deleteMode) {
            holder.addView.setVisibility(View.VISIBLE);
            holder.addText.setText("删除");
            holder.addText.setCompoundDrawables(deleteIcon, null, null, null);
        } else {
            holder.addView.setVisibility(hideAddButton ? View.GONE : View.VISIBLE);
            holder.addText.setText("添加");
            holder.addText.setCompoundDrawables(addIcon, null, null, null);
        }
        holder.titleText.setText(material.getName());
        holder.playView.stop();
        holder.playView.player.reset();
        holder.playView.coverView.setVisibility(View.VISIBLE);
        holder.playView.setMaterial(material);

        if (NetworkUtil.isNoNetworkType()) {
            ToastUtil.showShortToast(activity, MyApplication.getToString(R.string.str_cannot_conncet_to_internet));
        } else {
            if (listener != null)
                listener.onPreviewClick(material, holder.playView, position);
        }
    }

    /**
     * Rebinds all rows only. A preview dialog that is already open keeps the mode it was bound
     * with until it is shown again.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    /**
     * onPreviewDismiss is called only from the preview's close button, not when the dialog is
     * dismissed by other means.
     */
    public interface MaterialActionListener {

        void onPreviewClick(Material material, ColorvPlayView playView, int position);

        void onPreviewDismiss();

        void onAddMaterial(Material material);

        void onDeleteMaterial(Material material, int position);

        void onLoadMore();
    }

    /**
     * A single instance listens to both the action button and the whole row, and onClick tells
     * them apart by view id.
     */
    public class MaterialItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public TextView titleText;
        public TextView actionText;
        public ConstraintLayout itemLayout;

        /**
         * Reassigned on every bind, so a click acts on whichever material the recycled row
         * currently shows.
         */
        public Material material;

        public MaterialItemViewHolder(View itemView, boolean isItem) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            actionText = itemView.findViewById(R.id.btn_action);
            actionText.setOnClickListener(this);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_action:
                    if (listener != null) {
                        if (deleteMode) {
                            listener.onDeleteMaterial(material, getAdapterPosition());
                        } else {
                            // Logs the add event, with the template id read from the button's tag,
                            // before handing the material to the listener.
                            Map<String, String> map = new HashMap<>(commonParams);
                            map.put("template_id", "" + actionText.getTag());
                            StatUtil.onEvent(61009012, map);
                            listener.onAddMaterial(material);
                        }
                    }
                    break;
                case R.id.item_layout:
                    if (deleteMode) {
                        return;
                    }
                    Map<String, String> map = new HashMap<>(commonParams);
                    map.put("template_id", "" + itemLayout.getTag());
                    StatUtil.onEvent(61009011, map);
                    // getAdapterPosition can be NO_POSITION (-1) while the layout is pending;
                    // the tap is then ignored rather than opening the preview.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    showPreviewDialog(adapterPosition);
                    break;
                default:
            }
        }
    }

    /**
     * A plain helper over dialogView, not a RecyclerView holder. It keeps the position it was
     * bound for and passes it back in onPreviewClick and onDeleteMaterial.
     */
    public class PreviewViewHolder implements View.OnClickListener {

        public ImageView coverImage;
        public TextView titleText;
        public ColorvPlayView playView;
        public TextView favText;
        public View favView;
        public TextView addText;
        public View addView;

        public int position;
        public Material material;

        public PreviewViewHolder(View itemView, int position) {
            this.position = position;
            itemView.findViewById(R.id.iv_close).setOnClickListener(this);
            coverImage = itemView.findViewById(R.id.cover_image);
            titleText = itemView.findViewById(R.id.tv_preview_title);
            playView = itemView.findViewById(R.id.play_view);
            playView.setBoxWidth(MyApplication.getScreenSize().width());
            playView.findViewById(R.id.iv_play_or_pause).setOnClickListener(this);
            favView = itemView.findViewById(R.id.btn_fav);
            favView.setOnClickListener(this);
            favText = itemView.findViewById(R.id.tv_fav);
            addView = itemView.findViewById(R.id.btn_action);
            addView.setOnClickListener(this);
            addText = itemView.findViewById(R.id.tv_add);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_close:
                    // Playback stops first, and the listener hears about the dismiss only if the
                    // dialog was actually showing.
                    if (playView != null) playView.stop();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPreviewDismiss();
                        }
                    }
                    break;
                case R.id.iv_play_or_pause:
                    // Toggles playback: a playing clip is stopped, otherwise the listener is asked
                    // to start it, but only when a network is available.
                    if (playView.player.isPlaying()) {
                        playView.stop();
                    } else {
                        if (NetworkUtil.isNoNetworkType()) {
                            ToastUtil.showShortToast(activity, MyApplication.getToString(R.string.str_cannot_conncet_to_internet));
                            return;
                        }
                        if (listener != null) {
                            listener.onPreviewClick(material, playView, position);
                        }
                    }
                    break;
                case R.id.btn_fav:
                    // 登录
                    if (!ServerHandler.isLoggedIn()) {
                        RegisterAndLoginActivity.showActivity(activity, true, false);
                        return;
                    }
                    Map<String, String> map = new HashMap<>(commonParams);
                    map.put("template_id", "" + favView.getTag());
                    StatUtil.onEvent(61009013, map);
                    Call<BaseResponse<EmptyResponse>> call;
                    // Picks unfavorite or favorite from the current local flag. The flag itself
                    // changes only after the server confirms.
                    if (material.faved)
                        call = ApiClient.getInstance().getApiService().unfavMaterial(material.getIdInServer());
                    else
                        call = ApiClient.getInstance().getApiService().favMaterial(material.getIdInServer());
                    call.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            t.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> responseBody) {

                            // A state of 200 flips the local flag and label and posts a
                            // MaterialFavEvent. Any non-empty message is shown as a toast whatever
                            // the state, and a failure only prints the stack trace.
                            if (responseBody == null || responseBody.body() == null)
                                return;
                            if (responseBody.body().state == 200) {
                                material.faved = !material.faved;
                                favText.setSelected(material.faved);
                                favText.setText(material.faved ? "已收藏" : "收藏");
                                EventDispatcher.getInstance().post(new MaterialFavEvent(""));
                            }
                            if (EmptyCheckUtil.isStringNotEmpty(responseBody.body().msg)) {
                                ToastUtil.showShortToast(activity, responseBody.body().msg);
                            }
                        }
                    });
                    break;
                case R.id.btn_action:
                    if (listener != null) {
                        if (deleteMode) {
                            // Uses the position stored when the preview was bound, not a live
                            // adapter position.
                            listener.onDeleteMaterial(material, position);
                        } else {
                            RichTextHelper.disableViewTemporarily(addView);
                            Map<String, String> map2 = new HashMap<>(commonParams);
                            map2.put("template_id", "" + addView.getTag());
                            StatUtil.onEvent(61009014, map2);
                            listener.onAddMaterial(material);
                        }
                    }
                    break;
                default:
            }
        }
    }
}
