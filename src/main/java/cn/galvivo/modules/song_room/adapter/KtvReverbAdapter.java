/*
 * Presents a fixed set of eight reverb presets as a selectable list, each with a label and
 * background taken from two parallel arrays filled in the constructor. One index is held as
 * selected. Tapping a row posts a ReverbModeEvent carrying that index through the shared
 * EventDispatcher, stores the index as selectedIndex and redraws every row so the earlier
 * highlight is cleared. The starting selectedIndex comes from the caller, and a value outside 0 to
 * 7 simply leaves no row highlighted.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.song_room.model.event.ReverbModeEvent;

import events.EventDispatcher;

public class KtvReverbAdapter extends RecyclerView.Adapter {

    /**
     * labels and backgroundIds are parallel: entry i of one matches entry i of the other, and
     * getItemCount uses labels.length, so both must keep the same length.
     */
    public String[] labels;
    public int[] backgroundIds;

    public Context context;
    /**
     * Position of the highlighted row; rewritten on every click.
     */
    public int selectedIndex;

    public KtvReverbAdapter(Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;

        // Run here because getItemCount reads labels without a null check.
        initData();
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Adding a preset means appending to both arrays at the same index; the index is also what
     * ReverbModeEvent carries.
     */
    public final void initData() {
        labels = new String[] {"原声", "KTV", "小房间", "大会堂", "低沉", "洪亮", "金属声", "磁性"};

        backgroundIds = new int[] {
                2131234048,
                2131234044,
                2131234050,
                2131234043,
                2131234045,
                2131234049,
                2131234047,
                2131234046
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof KtvReverbVh)) return;

        KtvReverbVh vh = (KtvReverbVh) holder;

        //加载版式
        vh.labelView.setText(labels[position]);
        vh.backgroundView.setBackgroundResource(backgroundIds[position]);

        //选中状态
        if (selectedIndex == position) {
            // Every view touched here is reset in the else branch, so a recycled holder never
            // keeps a stale highlight. Example: with selectedIndex 2, row 2 shows the container,
            // check and icon with #FFFA3C48 text, while the other seven rows hide them and use
            // black text.
            vh.containerLayout.setVisibility(View.VISIBLE);
            vh.checkView.setVisibility(View.VISIBLE);
            vh.iconView.setVisibility(View.VISIBLE);
            vh.labelView.setTextColor(Color.parseColor("#FFFA3C48"));
        } else {
            // The container turns INVISIBLE and keeps its space, while the check and icon use
            // GONE.
            vh.containerLayout.setVisibility(View.INVISIBLE);
            vh.checkView.setVisibility(View.GONE);
            vh.iconView.setVisibility(View.GONE);
            vh.labelView.setTextColor(Color.parseColor("#FF000000"));
        }

        //列表项点击
        vh.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final bind-time value; the event is built with an empty string
                // and that index.
                EventDispatcher.getInstance().post(new ReverbModeEvent("", position));//点击音效

                selectedIndex = position;
                // A full refresh rebinds both the old and the new selected row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131560054, parent, false);

        return new KtvReverbVh(view);
    }

    public class KtvReverbVh extends RecyclerView.ViewHolder {

        public RelativeLayout containerLayout;
        public RelativeLayout clickLayout;
        public ImageView backgroundView;
        public ImageView checkView;
        public ImageView iconView;
        public TextView labelView;

        public KtvReverbVh(View view) {
            super(view);

            containerLayout = view.findViewById(2131367286);
            clickLayout = view.findViewById(2131365873);
            backgroundView = view.findViewById(2131363709);
            checkView = view.findViewById(2131363725);
            iconView = view.findViewById(2131363608);
            labelView = view.findViewById(2131370077);
        }
    }
}
