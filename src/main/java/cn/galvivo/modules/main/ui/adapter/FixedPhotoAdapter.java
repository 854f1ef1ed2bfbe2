/*
 * Lists fixed photos as an outer list: a header row sits at position 0, followed by one group row
 * per FixedPhotoListBean. Each group row holds a nested 3-column grid driven by its own
 * PhotoAdapter, whose square cells use the itemWidth computed in the constructor. The header shows
 * one of two icon sets, depending on showInvite and the routes set through setInviteInfo. Tapping
 * a photo records the group's outer position in selectedPosition and opens the detail screen for a
 * result. appendData and setData change the shared data list in place and drop groups with no
 * photos before notifying.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.FixedPhotoListBean;
import cn.galvivo.modules.main.model.bean.FixedPhotoListEntity;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

import app.richtext.DisplayUtils;

public class FixedPhotoAdapter extends RecyclerView.Adapter {
    public List<FixedPhotoListBean> data;
    public Context context;
    /**
     * The outer adapter position, header included, of the group whose photo was last tapped.
     */
    public int selectedPosition;
    /**
     * A value of 1 shows the make icon, invite layout and fix-number text in the header; any other
     * value shows only the photo icon.
     */
    public int showInvite;
    public HashMap inviteNewPeopleRoute;
    public Map fixNumberRoute;
    /**
     * Side length in pixels of each square photo cell, read by every PhotoHolder at creation.
     */
    public int itemWidth;
    /**
     * Holds the inner adapter of each currently bound group holder; each bind swaps out the
     * holder's old entry.
     */
    public List<PhotoAdapter> photoAdapters = new ArrayList<>();


    public class HeaderHolder extends RecyclerView.ViewHolder {
        public ImageView makeIcon;
        public ImageView photoIcon;
        public ImageView inviteIcon;
        public RelativeLayout inviteLayout;
        public TextView fixNumberText;

        public HeaderHolder(View itemView) {
            super(itemView);
            makeIcon = itemView.findViewById(R.id.img_make_icon);
            photoIcon = itemView.findViewById(R.id.img_photo_icon);
            inviteIcon = itemView.findViewById(R.id.img_invite_icon);
            inviteLayout = itemView.findViewById(R.id.fix_info_layout);
            fixNumberText = itemView.findViewById(R.id.tv_fix_run);
        }

    }

    /**
     * photoAdapter keeps the holder's current inner adapter, so the next bind can remove it from
     * photoAdapters before replacing it.
     */
    public class PhotoGroupHolder extends RecyclerView.ViewHolder {
        public RecyclerView photoRecycler;
        public TextView groupTitle;
        public TextView yearTitle;
        public PhotoAdapter photoAdapter;

        public PhotoGroupHolder(View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.tv_pager_title);
            photoRecycler = itemView.findViewById(R.id.recycler_photo);
            yearTitle = itemView.findViewById(R.id.tv_year);
        }
    }


    /**
     * The photo view is sized to itemWidth square once, when the holder is created, and is not
     * resized on later binds.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder {
        public RoundRectImageView photo;
        public ImageView checkIcon;

        public PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.img_item_photo);
            checkIcon = itemView.findViewById(R.id.img_item_check);
            ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            photo.setLayoutParams(layoutParams);
        }

    }

    /**
     * position is the outer adapter position of the group this grid belongs to, so the group's
     * index in data is position - 1.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        public List<FixedPhotoListBean.FixedPhoto> photos;
        public Context context;
        public int position;

        public PhotoAdapter(Context context, List<FixedPhotoListBean.FixedPhoto> photos, int position) {
            this.context = context;
            this.photos = photos;
            this.position = position;
        }

        @Override
        public int getItemCount() {
            if (photos == null) {
                return 0;
            }
            return photos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view is inflated with no parent; the photo's size comes from the PhotoHolder
            // constructor, not from parent layout params.
            PhotoHolder holder = new PhotoHolder(LayoutInflater.from(context)
                    .inflate(2131559475, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoHolder holder = (PhotoHolder) viewHolder;
            FixedPhotoListBean.FixedPhoto photo = photos.get(i);
            String url = photo.output_photo_url;
            ImageLoader.loadImageNoPlaceholder(context, url, 2131232364, holder.photo);
            // rotate counts quarter turns: a value of 1 rotates the image by 90 degrees, and 2 by
            // 180.
            holder.photo.setRotation(photos.get(i).rotate * 90);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // selectedPosition is set before launching, so the caller's result handling
                    // can find the group; context must be an Activity for this cast, and 100 is
                    // the request code.
                    selectedPosition = position;
                    OldPhotoDetailActivity.showActivityForResult((Activity) context, photo.task_id, 100);
                    StatUtil.onEvent(61024003);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Setting visibility both ways resets recycled cells: only a pay_status of 0 shows the
            // check icon.
            if (photo.pay_status == 0) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

        }
    }


    /**
     * View types returned by getItemViewType: HEAD for position 0 and CHILD for every group row.
     */
    private static final int HEAD = 1;
    private static final int CHILD = 2;
    /**
     * One decoration instance is shared by every group's grid.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        public int spacing = AppUtil.dp2px(8);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // Only the single last photo of a grid gets four times the spacing (32dp instead of
            // 8dp); every other cell, including the rest of that row, gets 8dp.
            if (childAdapterPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing * 4;
            } else {
                outRect.bottom = spacing;
            }
        }
    };

    public FixedPhotoAdapter(Context context, List<FixedPhotoListBean> list) {
        this.context = context;
        this.data = list;
        // Three columns share the width left after 48dp: on a 1080px screen at density 3, (1080 -
        // 144) / 3 gives 312px per cell.
        int screenWidth = DisplayUtils.getScreenWidth(context.getApplicationContext());
        int margin = DisplayUtils.dp2px(this.context.getApplicationContext(), 16 * 3);
        itemWidth = (screenWidth - margin) / 3;
    }

    public List<FixedPhotoListBean> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // With null data there are no rows at all, not even the header; an empty list still yields
        // the header row.
        return data == null ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD;
        } else {
            return CHILD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == HEAD) {
            return new HeaderHolder(LayoutInflater.from(context)
                    .inflate(2131560043, viewGroup, false));
        } else {
            return new PhotoGroupHolder(LayoutInflater.from(context)
                    .inflate(2131560042, viewGroup, false));
        }

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder.getItemViewType() == HEAD) {
            HeaderHolder holder = (HeaderHolder) viewHolder;
            if (showInvite == 1) {
                holder.makeIcon.setVisibility(View.VISIBLE);
                holder.photoIcon.setVisibility(View.GONE);
                holder.inviteLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.fixNumberText.getLayoutParams();
                // The left margin scales to the screen width at 80 of every 375 pixels: on a
                // 1080px-wide screen it is 1080*80/375 = 230.
                int margin = MyApplication.getScreenSize().width() * 80/375;
                lp.leftMargin = margin;
                holder.fixNumberText.setLayoutParams(lp);
                holder.makeIcon.setOnClickListener(v -> {
                    onMakeClick(v);
                });
                holder.inviteIcon.setOnClickListener(v -> {
                    onInviteClick(v);
                });
                holder.fixNumberText.setOnClickListener(v -> {
                    onFixNumberClick(v);
                });
            } else {
                holder.makeIcon.setVisibility(View.GONE);
                holder.photoIcon.setVisibility(View.VISIBLE);
                holder.inviteLayout.setVisibility(View.GONE);
                holder.photoIcon.setOnClickListener(v -> {
                    onOtherMakeClick(v);
                });
            }
        } else {
            // Position 0 is the header, so outer position 1 maps to data index 0.
            int index = i - 1;
            FixedPhotoListBean photo = data.get(index);
            if (photo == null) {
                return;
            }
            PhotoGroupHolder holder = (PhotoGroupHolder) viewHolder;
            holder.groupTitle.setText(photo.title);
            if (ValidationUtils.isStringNotEmpty(photo.year_title)) {
                holder.yearTitle.setVisibility(View.VISIBLE);
                holder.yearTitle.setText(photo.year_title);
            } else {
                holder.yearTitle.setVisibility(View.GONE);
            }
            holder.photoRecycler.setLayoutManager(new GridLayoutManager(holder.photoRecycler.getContext(), 3));
            // Removing before adding keeps a rebound holder from gaining the same decoration
            // twice, which would double the offsets.
            holder.photoRecycler.removeItemDecoration(itemDecoration);
            holder.photoRecycler.addItemDecoration(itemDecoration);
            // A new inner adapter is built on every bind and appended to photoAdapters. The
            // holder's previous adapter is dropped first, so the list stays one per holder.
            photoAdapters.remove(holder.photoAdapter);
            // The outer position i is handed to the inner adapter and becomes selectedPosition on
            // a photo tap.
            holder.photoAdapter = new PhotoAdapter(context, photo.photos, i);
            photoAdapters.add(holder.photoAdapter);
            holder.photoRecycler.setAdapter(holder.photoAdapter);
        }
    }

    /**
     * Used by the invite-style header; it starts Make4Activity and logs the same event as
     * onOtherMakeClick.
     */
    @SensorsDataInstrumented
    private void onMakeClick(View v) {
        Intent intent = new Intent(context, Make4Activity.class);
        context.startActivity(intent);
        StatUtil.onEvent(61024002);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The jump happens only when an invite route was set through setInviteInfo, and no stat event
     * is logged here.
     */
    @SensorsDataInstrumented
    private void onInviteClick(View v) {
        if (inviteNewPeopleRoute != null) {
            UnifyJumpHandler.INS.jump(context, inviteNewPeopleRoute, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onFixNumberClick(View v) {
        // The jump needs a route, but the stat event below is logged whether or not the jump
        // happened.
        if (fixNumberRoute != null) {
            UnifyJumpHandler.INS.jump(context, fixNumberRoute, false);
        }
        StatUtil.onEvent(63014001);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onOtherMakeClick(View v) {
        Intent intent = new Intent(context, Make4Activity.class);
        context.startActivity(intent);
        StatUtil.onEvent(61024002);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does a full refresh only when the current group count equals size: if 5 groups reach an
     * empty list with none dropped, 5 == 5 triggers it; if one was empty, 4 != 5 and only the
     * range insert stands.
     */
    public final void compatibilityDataSizeChanged(int size) {
        if ((data == null ? 0 : data.size()) == size)
            notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored, and data must already be a non-null, mutable list.
     */
    public void appendData(List<FixedPhotoListBean> list) {
        if (null != list && list.size() > 0) {
            List addDatas = new ArrayList();
            if (data.size() > 0) {
                FixedPhotoListBean lastBean = data.get(data.size() - 1);
                for (int i = 0; i < list.size(); i++) {
                    FixedPhotoListBean newBean = list.get(i);
                    // Each new group is compared only with the last group already held: a group
                    // with an equal date has its photos merged into that last group, and every
                    // other group is appended, even when several new groups share a date.
                    int byDateCompare = lastBean.date.compareTo(newBean.date);
                    if (byDateCompare == 0 && newBean.photos != null) {
                        lastBean.photos.addAll(newBean.photos);
                    } else {
                        addDatas.add(newBean);
                    }
                }
                data.addAll(addDatas);
                removeEmptyGroups(data);
                // A full refresh is used because the last existing group may have grown, as well
                // as new groups being added.
                notifyDataSetChanged();
            } else {
                data.addAll(list);
                removeEmptyGroups(data);
                // The range insert starts after the header, offset by 1, and covers the groups
                // left after empty ones were removed. The size check that follows may also do a full refresh.
                notifyItemRangeInserted(1, data.size());
                compatibilityDataSizeChanged(list.size());
            }

        }
    }

    /**
     * Walks from the end so that removing an entry does not shift the indices still to be visited;
     * for example, removing index 3 leaves indices 0 to 2 unchanged.
     */
    public final void removeEmptyGroups(List<FixedPhotoListBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).photos == null || list.get(i).photos.size() == 0) {
                list.remove(i);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A null or empty list is ignored, so this cannot clear the adapter; otherwise the held list
     * is emptied and refilled in place.
     */
    public void setData(List<FixedPhotoListBean> list) {
        if (null != list && list.size() > 0) {
            data.clear();
            data.addAll(list);
            removeEmptyGroups(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the values without notifying, so the header shows them the next time it is
     * bound.
     */
    public void setInviteInfo(FixedPhotoListEntity json) {
        inviteNewPeopleRoute = json.inviteNewPeopleRoute;
        showInvite = json.showInvite;
        fixNumberRoute = json.fixNumberRoute;
    }
}
