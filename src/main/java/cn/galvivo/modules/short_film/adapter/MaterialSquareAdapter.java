/*
 * Shows material cards in a two-column RecyclerView grid and handles each card's taps. Binding
 * sizes each cover to its logo's aspect ratio and picks badges based on `source` and `selectMode`.
 * Favoriting and batch unfavoriting call the API and report success through EventBus events.
 * Per-item selection numbers are kept in the shared lists of `ShortFilmSelectorManager` or
 * `MediaSingleInstance`. `setSelectMode(true)` must run before taps add to `selectedItems`.
 * `deleteSelected` reads that list before it leaves select mode, which clears it.
 */
package cn.galvivo.modules.short_film.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;
import api.ApiClient;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.short_film.activity.MaterialSquareDetailActivity;
import cn.galvivo.modules.short_film.activity.MaterialSquareUserPageActivity;
import cn.galvivo.modules.short_film.bean.SelectedMaterialsInfo;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.MaterialItem;
import cn.galvivo.modules.short_film.event.DeleteFaveSuccessEvent;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import app.course.ResponseChecker;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.MaterialSelection;

public class MaterialSquareAdapter extends RecyclerView.Adapter {
    public Context context;
    public Fragment fragment;
    /**
     * Backing list for every position, used by reference. `setItems` swaps in the caller's list,
     * `getItems` returns it, and `handleSelection` hands it to `MaterialSelection`, so outside
     * changes show up here.
     */
    public List<MaterialItem> items;
    /**
     * Items toggled on in select mode, in tap order. Each one also has `isSelect` true, and
     * `setSelectMode` clears both the flags and the list together.
     */
    public List<MaterialItem> selectedItems;
    /**
     * Width of each card cover in pixels. The cover height is derived from it per item.
     */
    public int itemWidth;
    public SelectCountListener listener;
    /**
     * When true, tapping a card toggles its selection instead of opening the detail screen.
     */
    public boolean selectMode;
    /**
     * Chooses the badge logic in `onBindViewHolder` and which shared selection list
     * `removeSelectedMedia` edits. A null value skips the badge logic entirely.
     */
    public String source;
    public MaterialSquareAdapter(Context context, Fragment fragment,String mSource, SelectCountListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
        this.source = mSource;
        items = new ArrayList<>();
        // Screen width minus 43 dp of margins, split between two columns with integer division.
        // For example, if `dp2px(43)` returned 129, a 1080 px screen gives (1080-129)/2 = 475,
        // dropping the half pixel.
        itemWidth = (AppUtil.getScreenWidth(context)
                - AppUtil.dp2px(24 + 12 + 7))/2;
        selectedItems = new ArrayList<>();

    }

    /**
     * Removes the first element equal to `item`, the same one `indexOf` found. The items after it
     * are rebound because they shift up. For example, removing index 2 from 5 items rebinds
     * positions 2 and 3. The rebind is skipped when the last item was removed, since that range
     * would be empty.
     */
    public void removeItem(MaterialItem item){
        if (ValidationUtils.isCollectionEmpty(items) || item == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.remove(item);
        notifyItemRemoved(index);
        if(index < items.size()){
            notifyItemRangeChanged(index, items.size() - index);
        }
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise, both entering and leaving select mode
     * start from an empty selection, and every card is redrawn for the new mode.
     */
    public void setSelectMode(boolean mode) {
        if (selectMode == mode) {
            return;
        }
        selectMode = mode;
        for (int i = 0; i < selectedItems.size(); i++) {
            MaterialItem item = selectedItems.get(i);
            if (item != null) {
                item.isSelect = false;
            }
        }
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null-safe because `setItems` can store a null list.
        return items == null ? 0 : items.size();
    }

    public void addItem(MaterialItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int postion) {
        // Reads the holder's current adapter position rather than the parameter.
        postion = holder.getAdapterPosition();
        final MaterialItem material = items.get(postion);
        if (material == null) {
            return;
        }
        MaterialSquareItemVH vh = (MaterialSquareItemVH) holder;

        // Scale is height over width and stays 1.0 when either logo dimension is 0. For example, a
        // 400x600 logo gives 1.5, and with `itemWidth` 475 the cover is (int) 712.5 = 712 px tall.
        float scale = 1.0f;
        if (material.logo_width != 0 && material.logo_height != 0) {
            scale = material.logo_height * 1.0f / material.logo_width;
        }
        ViewGroup.LayoutParams params = vh.cover.getLayoutParams();
        // Runs after scale is computed, so forcing logo_width to 100 does not change this bind's
        // height; it only alters the stored item for later binds, and logo_height is set to match
        // so later binds keep the square cover.
        if (material.logo_width == 0){
            material.logo_width = 100;
            material.logo_height = 100;
        }
        params.width = itemWidth;
        params.height = (int) (itemWidth * scale);
        vh.cover.setLayoutParams(params);
        ImageLoader.loadImageSimple(context, material.logo_url, vh.cover);

        if (material.state == 0) {
            //素材已经失效
            vh.invalidLayout.setVisibility(View.VISIBLE);
            // Shares the cover's LayoutParams instance, so the invalid overlay gets the same size
            // as the cover. The select badge below uses this same instance.
            vh.invalidLayout.setLayoutParams(params);
            vh.invalidMask.setVisibility(View.VISIBLE);
            // The mask copies the card layout's width and height rather than the cover's.
            ViewGroup.LayoutParams invalidLayoutParams = vh.invalidMask.getLayoutParams();
            invalidLayoutParams.height = vh.cardLayout.getLayoutParams().height;
            invalidLayoutParams.width = vh.cardLayout.getLayoutParams().width;
            vh.invalidMask.setLayoutParams(invalidLayoutParams);
        } else {
            vh.invalidLayout.setVisibility(View.GONE);
            vh.invalidMask.setVisibility(View.GONE);
        }
        // A zero or negative duration hides the label.
        if(material.duration > 0){
            vh.duration.setVisibility(View.VISIBLE);
            vh.duration.setText(AppUtil.intToStringTime(material.duration, false));
        }else{
            vh.duration.setVisibility(View.GONE);
        }
        if(ValidationUtils.isStringNotEmpty(material.name)){
            vh.title.setVisibility(View.VISIBLE);
            vh.title.setText(material.name);
        }else{
            vh.title.setVisibility(View.GONE);
        }
        // Clears the avatar and name when there is no user. Otherwise a recycled holder would keep
        // showing the previous item's user.
        if(material.user != null){
            ImageLoader.loadImageSimple(context,material.user.getIconUrl(),vh.avatar);
            vh.userName.setText(material.user.getName());
        }else{
            vh.avatar.setImageDrawable(null);
            vh.userName.setText("");
        }
        vh.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (material.user == null) {
                    return;
                }
                // Items without a user open no user page, here and in the name listener.
                MaterialSquareUserPageActivity.Companion.start(context,material.user.getId(),source);
            }
        });
        vh.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (material.user == null) {
                    return;
                }
                MaterialSquareUserPageActivity.Companion.start(context,material.user.getId(),source);
            }
        });
        vh.favIcon.setSelected(material.faved);
        // Concatenating with an empty string turns the count into text for `setText`.
        vh.favCount.setText(material.fav_count+"");
        vh.favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap stores the item id through `setLastTimestamp` and opens the
                // login screen. Nothing is favorited.
                if (!ServerHandler.isLoggedIn()) {
                    MaterialSelection.getInstance().setLastTimestamp(material.id);
                    DefaultWechatLoginActivity.showActivity(context, "", false);
                    return;
                }
                if(material.state == 0){
                    ToastUtils2.showShortToast("素材已失效，无法操作");
                    return;
                }
                // `faved` is not flipped here. On success, this class only posts a change event
                // carrying a deep copy.
                if (material.faved) {
                    unfavoriteItem(material);
                } else {
                    favoriteItem(material);
                }
            }
        });
        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects any moves since this bind.
                handleSelection(material, holder.getAdapterPosition());
            }
        });
        // With a null `source`, the badge, count and select icon keep whatever visibility the
        // layout or an earlier bind left.
        if(source == null){
            return;
        }
        switch (source){
            case "main":
            case "add":
            case "source_album":
                // Shows the item's selection number over the cover while it is picked. A zero
                // number hides both badge views.
                if(material.selectNum > 0){
                    vh.selectBadge.setLayoutParams(params);
                    vh.selectBadge.setVisibility(View.VISIBLE);
                    vh.selectCount.setVisibility(View.VISIBLE);
                    vh.selectCount.setText(material.selectNum+"");
                }else{
                    vh.selectBadge.setVisibility(View.GONE);
                    vh.selectCount.setVisibility(View.GONE);
                }
                break;
            case "mine":
                // In select mode the check icon is always visible, but the badge only covers
                // selected items. Leaving select mode hides both and resets the icon.
                if(selectMode){
                    vh.selectBadge.setLayoutParams(params);
                    vh.selectBadge.setVisibility(material.isSelect? View.VISIBLE:View.GONE);
                    vh.selectIcon.setSelected(material.isSelect);
                    vh.selectIcon.setVisibility(View.VISIBLE);
                }else{
                    vh.selectBadge.setVisibility(View.GONE);
                    vh.selectIcon.setVisibility(View.GONE);
                    vh.selectIcon.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against `parent` for correct layout params but not attached, as RecyclerView
        // requires.
        View view = LayoutInflater.from(context).inflate(R.layout.item_material_square_layout, parent, false);
        MaterialSquareItemVH vh = new MaterialSquareItemVH(view);
        return vh;
    }

    /**
     * `List.add(int, E)` throws IndexOutOfBoundsException unless 0 <= position <= size. The whole
     * list is redrawn.
     */
    public void insertItem(MaterialItem item, int position) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void appendItems(List<MaterialItem> itemList) {
        // The old size is captured before `addAll`, so it is the first new position. For example,
        // 10 items plus 4 appended notifies positions 10 to 13.
        int position = items.size();
        items.addAll(itemList);
        notifyItemRangeInserted(position, itemList.size());
    }

    public void deleteSelected(final int position) {
        // Selected items are dropped from the local list only once the server confirms the
        // request; a failed request leaves them in place.
        final List<MaterialItem> removedItems = new ArrayList<>(selectedItems);
        SelectedMaterialsInfo info = new SelectedMaterialsInfo();
        // Ids are sent as strings in `selectedItems` order.
        info.ids = selectedIds();
        String json = JsonUtil.toJson(info);
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json);
        ApiClient.getInstance().get_api_service().batchUnfavWorkroomMaterial(body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                ToastUtils2.showShortToast("操作失败，请稍后再试");
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                   Response<BaseResponse<EmptyResponse>> response) {
                // `position` is the caller's argument and is passed through to the event
                // unchanged. It is not an index into `items`.
                if (ResponseChecker.check(response.body(), "batchUnFave")) {
                    items.removeAll(removedItems);
                    notifyDataSetChanged();
                    ToastUtils2.showShortToast("删除成功");
                    EventBus.getDefault().post(new DeleteFaveSuccessEvent("", position));
                }
            }
        });
        // Runs right after the request is queued, before any response arrives. This is why
        // `removedItems` is a separate copy: clearing `selectedItems` here does not empty it.
        setSelectMode(false);
    }
    /**
     * Deselects a media entry and renumbers the others in the list that `source` names. Any other
     * source only posts the two events. For "main" and "source_album", the loop starts at index
     * `info.selectNum` and decrements every positive number from there on. With entries numbered 1
     * to 4 in order, removing number 2 turns 3 and 4 into 2 and 3. For "add", the whole list is
     * scanned and only numbers greater than the removed one drop by 1.
     */
    public final void removeSelectedMedia(MediaInfo info){
        // Posted while `info.selectNum` still holds the removed number.
        EventBus.getDefault().post(new RefreshTabSelectedMaterialEvent("", info.selectNum));
        if("main".equals(source)){
            for(int i = info.selectNum;i< ShortFilmSelectorManager.INSTANCE.selectMediaList.size();i++){
                MediaInfo mInfo = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(i);
                if(mInfo.selectNum > 0){
                    mInfo.selectNum = mInfo.selectNum - 1;
                }
            }
            ShortFilmSelectorManager.INSTANCE.selectMediaList.remove(info);
        }else if("add".equals(source)){
            for(int i = 0;i< ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size();i++){
                MediaInfo mInfo = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.get(i);
                if(mInfo.selectNum > info.selectNum){
                    mInfo.selectNum = mInfo.selectNum - 1;
                }
            }
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.remove(info);
        }else if("source_album".equals(source)){
            for(int i = info.selectNum;i< MediaSingleInstance.INSTANCE.selectMediaList.size();i++){
                MediaInfo mInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                if(mInfo.selectNum>0){
                    mInfo.selectNum = mInfo.selectNum - 1;
                }
            }
            MediaSingleInstance.INSTANCE.selectMediaList.remove(info);
        }
        EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
        // Reset last, because the loops and the first event read the old number.
        info.selectNum = 0;
    }
    /**
     * Negative ids are ignored. Only the first item with a matching id is favorited.
     */
    public void favoriteById(long id) {
        if (id < 0) {
            return;
        }
        int index = indexOfId(id);
        if (index < 0) {
            return;
        }
        favoriteItem(items.get(index));
    }

    public final void unfavoriteItem(final MaterialItem item) {
        // The id is quoted as a JSON string. For example, id 42 gives {"id":"42"}.
        String json = "{\"id\":\"" + item.id + "\"}";
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json);
        ApiClient.getInstance().get_api_service().unfavWorkroomMaterial(body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            // Network failures show no message and post no event.
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                   Response<BaseResponse<EmptyResponse>> response) {
                if (ResponseChecker.check(response.body(), "unfave")) {
                    // The event carries a deep copy with state false. Listeners get a snapshot
                    // rather than the live list element.
                    EventBus.getDefault().post(new MaterialfaveStateChangedEvent("", item.deepCopy(), false));
                }
            }
        });
    }

    public final void favoriteItem(final MaterialItem item) {
        String json = "{\"id\":\"" + item.id + "\"}";
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json);
        ApiClient.getInstance().get_api_service().favWorkroomMaterial(body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                   Response<BaseResponse<EmptyResponse>> response) {
                if (ResponseChecker.check(response.body(), "fave")) {
                    // Same flow as `unfavoriteItem`, but the event reports true.
                    EventBus.getDefault().post(new MaterialfaveStateChangedEvent("", item.deepCopy(), true));
                }
            }
        });
    }

    /**
     * One string per selected item, in the order they were selected.
     */
    public final List<String> selectedIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            ids.add(selectedItems.get(i).id + "");
        }
        return ids;
    }

    /**
     * Linear scan returning the first match. It returns -1 when the id is absent or `items` is
     * null.
     */
    public int indexOfId(long id) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public List<MaterialItem> getItems() {
        return items;
    }

    /**
     * Keeps the given reference without copying it. `selectedItems` and `selectMode` are left as
     * they are.
     */
    public void setItems(List<MaterialItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * In select mode, the tap toggles membership in `selectedItems`, reports the new count and
     * redraws that card. Invalid items can be toggled too, because the state check comes later.
     * Outside select mode, invalid items only show a toast. An item that already has a selection
     * number is deselected through `removeSelectedMedia`. Any other item opens the detail screen
     * for a result, with the full list handed over first.
     */
    public final void handleSelection(MaterialItem item, int index) {
        if (selectMode) {
            item.isSelect = !item.isSelect;
            if (item.isSelect) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            listener.onCountChanged(selectedItems.size());
            notifyItemChanged(index);
            return;
        }
        if(item.state == 0){
            ToastUtils2.showShortToast("素材已失效，无法使用");
            return;
        }
        if(item.selectNum > 0){
            removeSelectedMedia(item.transMediaInfo());
        }else{
            MaterialSelection.getInstance().setMaterialItems(items);
            MaterialSquareDetailActivity.showActivityForResult(context, fragment, source, 200, index, 200);
        }
    }

    /**
     * Receives the size of `selectedItems` after each toggle in select mode.
     */
    public interface SelectCountListener {
        void onCountChanged(int count);
    }


    /**
     * Looks up each child view once, so every bind reuses the references.
     */
    public class MaterialSquareItemVH extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public LinearLayout favLayout;
        public ImageView cover;
        public FrameLayout invalidLayout;
        public RoundRectImageView avatar;
        public TextView userName;
        public TextView favCount;
        public ImageView favIcon;
        public View selectBadge;
        public ImageView selectIcon;
        public TextView selectCount;
        public RelativeLayout cardLayout;
        public TextView duration;
        public TextView title;
        public View invalidMask;
        public MaterialSquareItemVH(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            favLayout = itemView.findViewById(R.id.fav_container);
            cardLayout = itemView.findViewById(R.id.rl_card_layout);
            invalidLayout = itemView.findViewById(R.id.fl_invalid_layout);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            userName = itemView.findViewById(R.id.tv_user_name);
            favCount = itemView.findViewById(R.id.tv_fav_count);
            selectCount = itemView.findViewById(R.id.tv_select_count);
            avatar = itemView.findViewById(R.id.iv_avatar);
            favIcon = itemView.findViewById(R.id.iv_fav);
            selectIcon =itemView.findViewById(R.id.iv_select_icon);
            selectBadge = itemView.findViewById(R.id.v_select_badge);
            invalidMask = itemView.findViewById(R.id.invalid_mask);
            duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
