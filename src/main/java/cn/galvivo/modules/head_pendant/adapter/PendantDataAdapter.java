/*
 * Shows a list of pendants at a fixed item width and lets the user pick one at a time. Selection
 * is kept in each PendantData's isSelected flag: a tap first notifies the listener, then clears
 * every flag, sets the tapped one, rebinds the whole list, marks hasSelection and sends a click
 * event with the pendant name. The style chosen at construction decides for every row whether the
 * badge or the name label is shown. clearSelection resets all flags and hasSelection together.
 */
package cn.galvivo.modules.head_pendant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.head_pendant.bean.PendantData;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class PendantDataAdapter extends RecyclerView.Adapter<PendantDataAdapter.PendantDataViewHolder> {

    public Context context;
    public List<PendantData> pendants;
    public String style;
    public int itemWidth;
    /**
     * Set true by any item tap and false only by clearSelection; it is not recomputed from the
     * items' isSelected flags.
     */
    public boolean hasSelection;
    public PendantSelectListener listener;

    public PendantDataAdapter(Context context, List<PendantData> pendants, int itemWidth, String style) {
        this.context = context;
        this.pendants = pendants;
        this.style = style;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        if (pendants == null) return 0;
        return pendants.size();
    }

    public boolean isAnySelected() {
        return hasSelection;
    }

    @Override
    public void onBindViewHolder(PendantDataViewHolder holder, int position) {
        PendantData data = pendants.get(position);
        holder.bind(data);
        // Must come after bind, because bind is what looks up the frame view that setSelectedState
        // colours.
        holder.setSelectedState(data.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener runs before the flags change, so during the callback the previously
                // selected item still has isSelected set.
                if (listener != null) listener.onPendantSelected(data);
                // Keeps a single selection: every item is cleared, then only the tapped one is
                // set, and the full rebind removes the old highlight.
                for (PendantData info : pendants) info.isSelected = false;
                data.isSelected = true;
                notifyDataSetChanged();
                hasSelection = true;

                Map<String,String> map = new HashMap<>();
                map.put("name",data.name);
                StatUtil.onEvent(52901005, map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public PendantDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pendant, parent, false);
        // viewType is ignored, so every row gets the same label mode from the adapter's style;
        // style must be non-null here.
        if (style.equals("normal_pendant")) {
            return new PendantDataViewHolder(view, context, itemWidth, true);
        } else
            return new PendantDataViewHolder(view, context, itemWidth, false);
    }

    public void clearSelection() {
        // The flags live on the PendantData objects themselves, so clearing them also changes the
        // items in the list the caller passed in.
        for (PendantData data : pendants) data.isSelected = false;
        hasSelection = false;
        notifyDataSetChanged();
    }

    public void setListener(PendantSelectListener listener) {
        this.listener = listener;
    }

    public static class PendantDataViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView cover;
        public ImageView icon;
        public TextView nameView;
        public View badge;
        public TextView title;
        public ImageView beanIcon;
        public TextView priceView;
        public TextView expireView;
        public Context context;
        public boolean normal;
        public int itemWidth;
        public FrameLayout frame;

        public PendantDataViewHolder(View view, Context context, int itemWidth, boolean normal) {
            super(view);
            this.itemWidth = itemWidth;
            cover = view.findViewById(R.id.cover);
            icon = view.findViewById(R.id.icon);
            nameView = view.findViewById(R.id.tv_name);
            badge = view.findViewById(R.id.label);
            title = view.findViewById(R.id.title);
            beanIcon = view.findViewById(R.id.bean_icon);
            priceView = view.findViewById(R.id.bean_price);
            expireView = view.findViewById(R.id.expiretime);
            setLabelMode(normal);
            this.context = context;
            this.normal = normal;
        }

        public void bind(PendantData data) {
            // The width is forced on every bind and the frame is made square; for example,
            // itemWidth 240 px gives a 240 by 240 frame.
            itemView.getLayoutParams().width = itemWidth;
            frame = itemView.findViewById(R.id.frame);
            ViewGroup.LayoutParams lp = frame.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemWidth;
            frame.setLayoutParams(lp);
            ImageLoader.loadImage(context, data.user_icon_url, R.drawable.bg_loading_head, cover);
            ImageLoader.loadImage(context, data.icon_url, R.drawable.bg_loading_head, icon);
            nameView.setText(data.name);
            ImageLoader.loadImage(context, data.bean_url, R.mipmap.icon_screamu, beanIcon);
            priceView.setText(String.valueOf(data.price));
            expireView.setText(data.expire);
            title.setText(data.name);
        }

        public void setLabelMode(boolean normal) {
            // Normal style shows the badge and hides the name label; any other style does the
            // reverse.
            if (normal) {
                badge.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
            }
        }

        public void setSelectedState(boolean state) {
            // A selected item gets highlight colours on both the frame and the item background;
            // otherwise both return to the neutral look, so recycled holders never keep a stale
            // highlight.
            if (state) {
                frame.setBackgroundColor(Color.parseColor("#FFCBC4"));
                itemView.setBackgroundResource(R.drawable.bg_red);
            } else {
                frame.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                itemView.setBackgroundResource(R.drawable.bg_white);
            }
        }
    }

    public interface PendantSelectListener {
        void onPendantSelected(PendantData pendantData);
    }
}
