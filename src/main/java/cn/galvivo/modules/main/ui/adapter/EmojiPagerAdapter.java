/*
 * Splits a flat array of emoji code points into ViewPager pages, each a 7-column RecyclerView grid
 * of pageSize emoji plus a trailing delete cell. The inner grid adapter and view holder read the
 * outer emojiCodes, pageSize, itemHeight and listener fields directly. A change to those fields
 * therefore affects pages and cells created or bound afterwards. Taps go through
 * EmojiViewHolder.onClick to the EmojiSelectListener, and which callback fires depends on which of
 * the two cell views is visible.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.galvivo.R;
import cn.galvivo.util.EmojiUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EmojiPagerAdapter extends PagerAdapter {
    public Context context;
    public int pageSize = 20;
    public int[] emojiCodes;
    public int itemHeight = 0;
    public EmojiSelectListener listener;

    public EmojiPagerAdapter(Context context, int[] codes) {
        this.context = context;
        emojiCodes = codes;
    }

    @Override
    public int getCount() {
        // Rounds up, so 45 codes with a pageSize of 20 give 3 pages, and an empty array gives 0.
        return (int) Math.ceil(emojiCodes.length * 1.0f / pageSize);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Each page builds a fresh RecyclerView and grid adapter; destroyItem removes that same
        // view from the container.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        EmojiGridAdapter adapter = new EmojiGridAdapter();
        adapter.page = position;
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiViewHolder> {
        public int page;

        @Override
        public int getItemCount() {
            // One extra cell for the delete key. With 20 emoji and 7 columns, the 21 cells fill
            // exactly three rows.
            return pageSize + 1;
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            // Page 2, cell 5 maps to 2 * 20 + 5 = 45. Slots past the end of the array on the last
            // page are left blank, so the delete key stays in the final cell.
            int index = page * pageSize + position;
            if (position == pageSize) {
                holder.getEmojiText().setVisibility(View.GONE);
                holder.getDeleteIcon().setVisibility(View.VISIBLE);
            } else if (index >= emojiCodes.length) {
                holder.getEmojiText().setVisibility(View.GONE);
                holder.getDeleteIcon().setVisibility(View.GONE);
            } else {
                holder.getEmojiText().setVisibility(View.VISIBLE);
                holder.getDeleteIcon().setVisibility(View.GONE);
                holder.getEmojiText().setText(EmojiUtils.INS.getEmojiStringByUnicode(emojiCodes[index]));
            }
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false);
            return new EmojiViewHolder(v);
        }
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView emojiText;
        public ImageView deleteIcon;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            emojiText = itemView.findViewById(R.id.emoji_text);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            if (itemHeight > 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Each cell is one third of itemHeight, matching the three rows of a 21-cell page.
                params.height = (int) (itemHeight / 3f);
                itemView.setLayoutParams(params);

            }
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // Blank cells have both views gone, so a tap on them calls neither callback.
                if (emojiText.getVisibility() == View.VISIBLE) {
                    listener.onEmojiSelected(emojiText.getText());
                } else if (deleteIcon.getVisibility() == View.VISIBLE) {
                    listener.onDelete();
                }
            }
            // The analytics tracking call runs on every tap, including when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public TextView getEmojiText() {
            return emojiText;
        }

        public ImageView getDeleteIcon() {
            return deleteIcon;
        }
    }

    public void setEmojiSelectListener(EmojiSelectListener listener) {
        this.listener = listener;
    }



    public interface EmojiSelectListener {
        void onEmojiSelected(CharSequence emoji);
        void onDelete();
    }
}
