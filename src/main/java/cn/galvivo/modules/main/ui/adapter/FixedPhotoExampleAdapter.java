/*
 * Shows photo-style thumbnails as squares sized so four fit across the screen, and keeps one of
 * them marked as selected. Two records of the selection have to agree: the isSelected flag on each
 * style and the selectedPosition index. The click handler and resetSelection read that index to
 * find the flag to clear. A tap moves the flag, updates the index, tells the listener and redraws
 * every row. updatePhotoStyles loads the first data, and resetSelection moves the mark back to the
 * first item.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.OldGuideBean;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import app.richtext.DisplayUtils;

public class FixedPhotoExampleAdapter extends RecyclerView.Adapter {

    /**
     * Index of the style whose isSelected flag is set. It starts at 0 and is read to clear the old
     * flag before a new one is marked.
     */
    public int selectedPosition;
    public Context context;
    public List<OldGuideBean.PhotoStyle> photoStyles;
    public OnPhotoSelectedListener listener;
    /**
     * Side length in pixels of each thumbnail and its selection frame, worked out once in the
     * constructor.
     */
    public int photoSize;

    public interface OnPhotoSelectedListener {

        void onSelected(int position);

    }

    public FixedPhotoExampleAdapter(Context context, List<OldGuideBean.PhotoStyle> photoStyles, OnPhotoSelectedListener listener) {
        this.context = context;
        this.photoStyles = photoStyles;
        this.listener = listener;
        // Four columns share the screen width less 56dp, and integer division drops any remainder.
        // For example, a 1080px screen where 56dp converts to 168px gives (1080 - 168) / 4 =
        // 228px.
        photoSize = (DisplayUtils.getScreenWidth(context.getApplicationContext()) - DisplayUtils
                .dp2px(this.context.getApplicationContext(), 56.0F)) / 4 ;
    }

    @Override
    public int getItemCount() {
        if (photoStyles == null) {
            return 0;
        }
        return photoStyles.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView selectedFrame;
        public ImageView checkIcon;
        public TextView nameText;

        public PhotoViewHolder(@NonNull View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.item_pic_style_iv_thumbnail);
            this.selectedFrame = (ImageView) view.findViewById(R.id.item_pic_style_iv_selected_frame);
            this.checkIcon = (ImageView) view.findViewById(R.id.item_pic_style_iv_checked);
            this.nameText = (TextView) view.findViewById(R.id.item_pic_style_tv_name);
            // This is the thumbnail's own params object. It is changed in place and then also set
            // on the frame, so both views come out photoSize square.
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.width = photoSize;
            params.height = photoSize;
            selectedFrame.setLayoutParams(params);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        OldGuideBean.PhotoStyle photoStyle = photoStyles.get(position);
        vh.nameText.setText(photoStyle.name);
        ImageLoader.loadImageNoPlaceholder(context, photoStyle.thumbnail, R.drawable.cover_default, vh.thumbnail);
        // position and photoStyle are captured when the row is bound, so the click acts on the
        // index this row had at its last bind.
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                photoStyles.get(selectedPosition).isSelected = false;
                photoStyle.isSelected = true;
                selectedPosition = position;
                if (listener != null) {
                    listener.onSelected(position);
                }
                // The whole list is refreshed because two rows change: the old one loses its frame
                // and the tapped one gains it.
                notifyDataSetChanged();
                StatUtil.onEvent(63010004);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        if (photoStyle.isSelected) {
            vh.selectedFrame.setVisibility(View.VISIBLE);
            vh.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // The frame is removed from layout, while the check icon is only hidden and still
            // takes up its space.
            vh.selectedFrame.setVisibility(View.GONE);
            vh.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        PhotoViewHolder vh = new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic_style_moban,
                null));
        return vh;
    }

    /**
     * 更新进入页面后，首次加载的数据
     */
    public void updatePhotoStyles(List<OldGuideBean.PhotoStyle> pss) {
        // Null or empty input leaves the current list untouched; otherwise the contents are
        // replaced in place (in a new list if none was set) and the first style is marked selected.
        if (pss != null && pss.size() > 0) {
            if (photoStyles == null) {
                photoStyles = new ArrayList<>();
            }
            photoStyles.clear();
            photoStyles.addAll(pss);
            photoStyles.get(0).isSelected = true;
            notifyDataSetChanged();
        }
    }

    /**
     * 选中第一个，取消原来选中的那个，再刷新
     */
    public void resetSelection() {
        // Returns when there is no list or selectedPosition is past the end. This also covers an
        // empty list: size 0 with index 0 gives 0 < 1, so get(0) is never reached.
        if (photoStyles == null || photoStyles.size() < selectedPosition + 1) {
            return;
        }
        // The old one is cleared before index 0 is set, so index 0 stays selected even when it
        // was already the selection; selectedPosition is reset to 0.
        photoStyles.get(selectedPosition).isSelected = false;
        photoStyles.get(0).isSelected = true;
        selectedPosition = 0;
        notifyDataSetChanged();
    }
}
