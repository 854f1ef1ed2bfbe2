/*
 * Shows photos in date groups as a vertical list, where each row holds its own three-column grid
 * backed by an inner PhotoAdapter, and keeps one ordered selection that spans all groups. setData
 * replaces the groups and appendData adds a page, merging an incoming group into the last held
 * group when their dates match; both then drop groups without photos before notifying. Tapping a
 * photo appends it to the shared selectedPhotos list and stores its 1-based place in select_num,
 * and tapping its count badge removes it and shifts later numbers down. Every add or remove is
 * reported through SelectionListener, which is called without a null check and so must be set
 * before the first tap.
 */
package cn.galvivo.modules.oldphoto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.FixedPhotoListBean;
import cn.galvivo.modules.main.model.bean.FixedPhotoListEntity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseOldPhotoAdapter extends RecyclerView.Adapter {


    public Context context;
    /**
     * Inner adapters attached to bound rows; onBindViewHolder removes the holder's previous
     * adapter before adding the new one, so a recycled row does not leave a stale entry.
     */
    public List<PhotoAdapter> photoAdapters = new ArrayList<>();
    public List<FixedPhotoListBean> data;
    /**
     * Selection order shared by every inner adapter; the add and remove handlers keep each photo's
     * select_num equal to its index here plus one.
     */
    public List<FixedPhotoListBean.FixedPhoto> selectedPhotos = new ArrayList<>();
    public SelectionListener listener;
    /**
     * A tap is refused with a toast once selectedPhotos holds this many photos.
     */
    public int maxShareCount = 20;
    /**
     * Side of each square photo cell in pixels. For example, a 1080px screen at density 3 takes
     * off 144px for 48dp, giving (1080 - 144) / 3 = 312px.
     */
    public int itemWidth;


    /**
     * Copied from the entity by setInviteInfo.
     */
    public HashMap<?, ?> inviteRoute;
    public int showInvite;
    public Map<?, ?> fixNumberRoute;

    public int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ChooseOldPhotoAdapter(Context context, List<FixedPhotoListBean> data) {
        this.context = context;
        this.data = data;
        // Three columns share the screen width minus 48dp of margins and spacing
        itemWidth = (DisplayUtils.getScreenWidth(this.context.getApplicationContext()) - DisplayUtils.dp2px(this.context.getApplicationContext(), 48.0F)) / 3;
    }

    public List<FixedPhotoListBean> getData() {
        return data;
    }

    /**
     * Null or empty input leaves the current groups as they are. Otherwise the held list is
     * cleared and refilled in place, so it must be mutable.
     */
    public void setData(List<FixedPhotoListBean> data) {
        if (data != null && data.size() > 0) {
            this.data.clear();
            this.data.addAll(data);
            removeEmptyGroups(this.data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A null group is left unbound.
        FixedPhotoListBean fixedPhotoListBean = data.get(position);
        if (fixedPhotoListBean == null) {
            return;
        }
        PhotoGroupHolder viewHolder = (PhotoGroupHolder) holder;

        // Only the first group gets a 16dp top margin. The others are set back to 0 explicitly
        // because a recycled row keeps the margin from its last bind.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.container.getLayoutParams();
        if (position == 0) {
            params.topMargin = AppUtil.dp2px(16);
        } else {
            params.topMargin = AppUtil.dp2px(0);
        }
        viewHolder.container.setLayoutParams(params);

        viewHolder.titleText.setText(fixedPhotoListBean.title);

        if (ValidationUtils.isStringNotEmpty(fixedPhotoListBean.year_title)) {
            viewHolder.yearText.setVisibility(View.VISIBLE);
            viewHolder.yearText.setText(fixedPhotoListBean.year_title);
        } else {
            viewHolder.yearText.setVisibility(View.GONE);
        }


        // A new layout manager and inner adapter are made on every bind. Removing the shared
        // decoration before adding it keeps a recycled grid from stacking the same offsets twice.
        viewHolder.recyclerView.setLayoutManager(new GridLayoutManager(viewHolder.recyclerView.getContext(), 3));
        viewHolder.recyclerView.removeItemDecoration(itemDecoration);
        viewHolder.recyclerView.addItemDecoration(itemDecoration);
        PhotoAdapter adapter = new PhotoAdapter(fixedPhotoListBean.photos, position);
        // Swapping the holder's old adapter for the new one keeps photoAdapters at one entry per
        // bound holder.
        photoAdapters.remove(viewHolder.photoAdapter);
        viewHolder.photoAdapter = adapter;
        photoAdapters.add(adapter);
        viewHolder.recyclerView.setAdapter(adapter);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new PhotoGroupHolder(LayoutInflater.from(context).inflate(2131560041, parent, false));
    }

    /**
     * Null or empty input is ignored. When groups already exist, every incoming group is compared
     * only with the last held group. For example, if the last group has date A and 5 photos and
     * the incoming groups are [A with 3, B with 2], then A ends with 8 photos and B is added after
     * it.
     */
    public void appendData(List<FixedPhotoListBean> data) {
        if (data != null && data.size() > 0) {
            List<FixedPhotoListBean> temp = new ArrayList<>();

            if (this.data.size() > 0) {
                FixedPhotoListBean lastOld = this.data.get(this.data.size() - 1);
                for (int i = 0; i < data.size(); i++) {
                    FixedPhotoListBean current = data.get(i);
                    // 如果最后一组的日期和新加入的一组日期相同则合并
                    if (lastOld.date.compareTo(current.date) == 0 && current.photos != null) {
                        lastOld.photos.addAll(current.photos);
                    } else {
                        temp.add(current);
                    }
                }
                // An incoming group with a matching date but null photos goes into temp and is
                // then dropped by removeEmptyGroups.
                this.data.addAll(temp);
                removeEmptyGroups(this.data);
                notifyDataSetChanged();
            } else {
                this.data.addAll(data);
                removeEmptyGroups(this.data);
                // The list was empty, so every row left after empty groups are removed is
                // inserted from index 0.
                notifyItemRangeInserted(0, this.data.size());
                // The size passed is the current size, so the check inside matches and a full
                // refresh follows the range insert.
                compatibilityDataSizeChanged(this.data.size());
            }
        }
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be checked.
     * Groups whose photos are null or empty are dropped.
     */
    public final void removeEmptyGroups(List<FixedPhotoListBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).photos == null || data.get(i).photos.size() == 0) {
                data.remove(i);
            }
        }
    }

    /**
     * Refreshes everything only when dataSize equals the current group count, which counts as zero
     * when data is null.
     */
    public final void compatibilityDataSizeChanged(int dataSize) {
        int dataShouldSize = this.data == null ? 0 : this.data.size();
        if (dataShouldSize == dataSize) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * One group row: its title, an optional year label, the nested photo grid and the inner
     * adapter last set on that grid.
     */
    public class PhotoGroupHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;

        public TextView titleText;
        public RecyclerView recyclerView;
        public TextView yearText;
        public PhotoAdapter photoAdapter;

        public PhotoGroupHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.rv_group);
            yearText = itemView.findViewById(R.id.tv_time);
            container = itemView.findViewById(R.id.rl_group_container);
        }
    }

    public void setListener(ChooseOldPhotoAdapter.SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by every nested grid. It puts 8dp below each cell and 32dp below the last cell of
     * that grid.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        public int dividerPadding = AppUtil.dp2px(8);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int itemPosition = parent.getChildAdapterPosition(view);
            // The count comes from the grid that holds the view, so the last-cell test applies to
            // each group separately.
            int count = parent.getAdapter().getItemCount();
            if (itemPosition == count - 1) {
                outRect.bottom = dividerPadding * 4;
            } else {
                outRect.bottom = dividerPadding;
            }
        }
    };

    /**
     * Sizes the photo, the unpaid mask and the count badge to the same itemWidth square, so the
     * mask and badge line up with the photo.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView photoImage;
        public View maskView;
        public TextView countText;
        public RelativeLayout container;
        public ImageView payIcon;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoImage = (RoundRectImageView) itemView.findViewById(R.id.iv_photo);
            payIcon = itemView.findViewById(R.id.iv_pay);
            maskView = itemView.findViewById(R.id.v_mask);
            countText = itemView.findViewById(R.id.tv_count);
            ViewGroup.LayoutParams params = photoImage.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            photoImage.setLayoutParams(params);

            ViewGroup.LayoutParams maskParams = maskView.getLayoutParams();
            maskParams.width = itemWidth;
            maskParams.height = itemWidth;
            maskView.setLayoutParams(maskParams);

            ViewGroup.LayoutParams countParams = countText.getLayoutParams();
            countParams.width = itemWidth;
            countParams.height = itemWidth;
            countText.setLayoutParams(countParams);

            container = itemView.findViewById(R.id.photo_main);
        }
    }

    /**
     * Binds one group's photos. It reads and writes the outer adapter's selectedPhotos,
     * maxShareCount and listener, which is why one selection covers every group.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {

        public List<FixedPhotoListBean.FixedPhoto> photos;
        /**
         * Index of the group row this adapter was created for.
         */
        public int position;

        public PhotoAdapter(List<FixedPhotoListBean.FixedPhoto> photos, int position) {
            this.photos = photos;
            this.position = position;
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            PhotoHolder viewHolder = (PhotoHolder) holder;
            FixedPhotoListBean.FixedPhoto photo = photos.get(i);
            String url = photo.output_photo_url;
            ImageLoader.loadImageNoPlaceholder(context, url, 2131232364, viewHolder.photoImage);
            // rotate counts quarter turns, so 1 gives 90 degrees and 3 gives 270.
            viewHolder.photoImage.setRotation(photos.get(i).rotate * 90);

            // A pay_status of 0 shows both the pay icon and the mask over the photo.
            if (photo.pay_status == 0) {
                viewHolder.payIcon.setVisibility(View.VISIBLE);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.payIcon.setVisibility(View.GONE);
                viewHolder.maskView.setVisibility(View.GONE);
            }

            // A non-zero select_num is the photo's 1-based place in the selection, and it is shown
            // on the badge.
            if (photo.select_num != 0) {
                viewHolder.countText.setText("" + photo.select_num);
                viewHolder.countText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countText.setVisibility(View.GONE);
            }

            // Appends the photo and numbers it with the new list size. For example, with two
            // photos already selected, the next tap sets select_num to 3. Only this cell's badge
            // is updated, and no notify is sent.
            viewHolder.photoImage.setOnClickListener(view -> {
                if (selectedPhotos.size() >= maxShareCount) {
                    ToastUtils2.showShortToast("最多可分享" + maxShareCount + "张");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                StatUtil.onEvent(63014004);
                selectedPhotos.add(photo);
                photo.select_num = selectedPhotos.size();
                viewHolder.countText.setText("" + photo.select_num);
                viewHolder.countText.setVisibility(View.VISIBLE);
                listener.changRightBtn(selectedPhotos);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // Deselects the photo. Because select_num is 1-based, the loop starts at the index
            // just after the photo and decrements every later entry. For example, for [a=1, b=2,
            // c=3], tapping b's badge runs k=2 only, so c becomes 2; b is then removed and reset
            // to 0, leaving [a=1, c=2].
            viewHolder.countText.setOnClickListener(view -> {
                if (photo != null) {
                    for (int k = photo.select_num; k < selectedPhotos.size(); k++) {
                        selectedPhotos.get(k).select_num--;
                    }
                    selectedPhotos.remove(photo);
                    photo.select_num = 0;
                    // The outer refresh rebinds every group and recreates their inner adapters, so
                    // badges in every group show the shifted numbers.
                    ChooseOldPhotoAdapter.this.notifyDataSetChanged();
                    listener.changRightBtn(selectedPhotos);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // The mask over unpaid photos swallows the click so they cannot be selected
            viewHolder.maskView.setOnClickListener(view -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PhotoHolder(LayoutInflater.from(context).inflate(2131559424, null));
        }
    }

    /**
     * Receives the whole selectedPhotos list after each add or remove.
     */
    public interface SelectionListener {
        void changRightBtn(List<FixedPhotoListBean.FixedPhoto> selectedPhotos);
    }

    /**
     * entity must not be null; its three values are stored in this adapter's public fields.
     */
    public void setInviteInfo(FixedPhotoListEntity entity) {
        inviteRoute = entity.inviteNewPeopleRoute;
        showInvite = entity.showInvite;
        fixNumberRoute = entity.fixNumberRoute;
    }
}
