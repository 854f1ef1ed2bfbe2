/*
 * Lists a user's live sessions on a BaseRecyclerAdapter. Each row shows a cover, a tag image, a
 * description image, a title, a date and a watch count. The elevated flag controls two things at
 * once: the card elevation and what a cover tap does. When it is off, a tap jumps to the live's
 * route. When it is on, showActions opens a bottom dialog to pin, unpin or delete the live. Each
 * choice becomes a UserEdit that submitEdit posts for the current user. A successful delete
 * removes the row from lives and animates its removal; a failure shows the server's error message
 * when one is given.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.UserEdit;
import cn.galvivo.modules.main.model.bean.UserWorks;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.ImageLoader;

import api.ApiClient;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLiveVideoAdapter extends BaseRecyclerAdapter<UserLiveVideoAdapter.ViewHolder> {

    /**
     * The list is assigned directly from outside. It must be non-null before the RecyclerView
     * queries the adapter, because getAdapterItemCount and onBindViewHolder both dereference it.
     */
    public List<UserWorks.UserLive> lives;
    public Context context;
    /**
     * This layout is used by the one-argument constructor; the two-argument constructor replaces
     * it.
     */
    public int layoutId = 2131560270;
    /**
     * Off by default, which gives flat cards and taps that jump to the live's route.
     */
    public boolean elevated = false;
    /**
     * Collects each position at which a bind landed exactly ten items from the end; a position is
     * added once.
     */
    public Set<Integer> preloadPositions = new HashSet<>();

    public UserLiveVideoAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public UserLiveVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holders built here pass isItem false, so none of their view fields are looked up and all
     * stay null. Only onCreateViewHolder builds holders with their views bound.
     */
    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        // position indexes lives directly, so it must lie in 0 to lives.size() - 1.
        UserWorks.UserLive live = lives.get(position);

        // Each image loads only when its URL is non-empty; otherwise the row's image is reset so a
        // recycled row does not keep the previous image.
        if (ValidationUtils.isStringNotEmpty(live.logo_url)) {
            ImageLoader.loadImageWithCrossFade(context, live.logo_url,
                    2131233923, holder.cover);
        } else {
            holder.cover.setImageResource(2131233923);
        }

        if (ValidationUtils.isStringNotEmpty(live.tag_img_url)) {
            ImageLoader.loadImageWithCrossFade(context, live.tag_img_url,
                    0, holder.tag);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous live's tag.
            holder.tag.setImageDrawable(null);
        }
        if (ValidationUtils.isStringNotEmpty(live.desc_img_url)) {
            ImageLoader.loadImageWithCrossFade(context, live.desc_img_url,
                    0, holder.descImage);
        } else {
            holder.descImage.setImageDrawable(null);
        }
        // An empty or missing title falls back to a string resource, so a row is never left
        // without a title.
        if (ValidationUtils.isStringNotEmpty(live.title)) {
            holder.title.setText(live.title);
        } else {
            holder.title.setText(MyApplication.getToString(2131887272));
        }
        // Appending an empty string turns the date into its text form, whatever its type.
        holder.date.setText(live.date + "");
        holder.watchedCount.setText(live.watched_count);

        // Flat cards get elevation 0 and elevated ones 6dp converted to pixels. Both branches set
        // a value so recycled cards never keep the old elevation.
        if (!elevated) {
            holder.card.setCardElevation(0);
        } else {
            holder.card.setCardElevation(AppUtil.dp2px(6.0F));
        }

        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Reading elevated at click time means a later setElevated changes what existing
                // rows do, even before they are rebound.
                if (elevated) {
                    showActions(live);
                } else {
                    UnifyJumpHandler.INS.jump (context, live.route,false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // remember the position ten items before the end of the list
        boolean isAb = position == getAdapterItemCount() - 10;
        // With 25 lives the recorded position is 15. With fewer than ten lives the target is
        // negative and no position is ever recorded.
        if (!preloadPositions.contains(position) && isAb) {
            preloadPositions.add(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Rows created here pass isItem true, so every view field is looked up.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(layoutId, parent, false), true);
    }

    /**
     * A full rebind is needed because elevation is applied only in onBindViewHolder.
     */
    public void setElevated(boolean elevated) {
        this.elevated = elevated;
        notifyDataSetChanged();
    }

    /**
     * A live with top equal to 0 is offered pinning; any other value is offered unpinning. Delete
     * and a coloured cancel item are always added.
     */
    public final void showActions(final UserWorks.UserLive item) {
        List<PopItem> items = new ArrayList<>();
        if (item.top == 0) {
            items.add(new PopItem("top", MyApplication.getToString(2131886864)));
        } else {
            items.add(new PopItem("untop", MyApplication.getToString(2131886420)));
        }
        items.add(new PopItem("delete", MyApplication.getToString(2131886660)));
        items.add(new PopItem("cancel", MyApplication.getToString(2131886412),
                context.getResources().getColor(2131100677)));

        final BottomPopDialog dialog = new BottomPopDialog(context);
        dialog.setItems(items);
        dialog.setItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item1) {
                // The dialog keys map to edit types "top", "un_top" and "delete"; "cancel" matches
                // no case and sends nothing.
                switch (item1.getKey()) {
                    case "top": {
                        UserEdit edit = new UserEdit();
                        edit.room_id = item.room_id;
                        edit.type = "top";
                        submitEdit(edit, item);
                    }
                    break;
                    case "untop": {
                        UserEdit edit = new UserEdit();
                        edit.room_id = item.room_id;
                        edit.type = "un_top";
                        submitEdit(edit, item);
                    }
                    break;
                    case "delete": {
                        UserEdit edit = new UserEdit();
                        edit.room_id = item.room_id;
                        edit.type = "delete";
                        submitEdit(edit, item);
                    }
                    break;
                }
            }
        });
        dialog.show();
    }


    /**
     * The edit is posted asynchronously with the current user id, and both outcomes arrive in the
     * callbacks below. A transport failure only cancels the call, with no message to the user. A
     * response without a body is ignored.
     */
    public final void submitEdit(final UserEdit edit, final UserWorks.UserLive live) {
        final Call<BaseResponse<EmptyResponse>> ret
                = ApiClient.getInstance().getApiService().postUserEdit(ServerHandler.getCurrentUserId(), edit);
        ret.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable throwable) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                   Response<BaseResponse<EmptyResponse>> response) {

                BaseResponse<EmptyResponse> body = response.body();
                if (body == null) {
                    return;
                }

                // A state of 200 counts as success; any other state falls through to the error
                // branch.
                if (body.state == 200) {
                    if (edit.type.equals("top")) {
                        // nothing else to update
                    } else if (edit.type.equals("un_top")) {
                        // nothing else to update
                    } else if (edit.type.equals("delete")) {
                        // The index is taken before removal so notifyItemRemoved targets the row
                        // that disappeared; if the live is already gone nothing is removed.
                        int index = lives.indexOf(live);
                        if (index >= 0) {
                            lives.remove(index);
                            notifyItemRemoved(index);
                        }
                    }

                } else {
                    // A toast appears only when the response carries a non-empty error_msg;
                    // otherwise the failure passes silently.
                    EmptyResponse data = body.data;
                    if (data != null && ValidationUtils.isStringNotEmpty(data.error_msg)) {
                        ToastUtils2.showShortToast(context, data.error_msg);
                    }
                }
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        return lives.size();
    }

    /**
     * Holds the row's views. They are filled only when isItem is true; otherwise every field stays
     * null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public ImageView tag;
        public TextView date;
        public TextView watchedCount;
        public ImageView descImage;
        public TextView title;
        public CardView card;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);

            if (isItem) {
                cover = (ImageView) itemView.findViewById(R.id.ll_cover);
                tag = (ImageView) itemView.findViewById(R.id.iv_tag);
                date = (TextView) itemView.findViewById(R.id.tv_date);
                watchedCount = (TextView) itemView.findViewById(R.id.tv_watched_count);
                descImage = (ImageView) itemView.findViewById(R.id.iv_desc_image);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                card = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

    public interface LiveActionCallback {

    }
}
