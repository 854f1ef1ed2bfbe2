/*
 * Shows one entry described by the launching Intent: the "name" and "price" string extras go
 * straight into two text views, and the "tags" string list feeds a grid through the inner adapter.
 * Tapping the back button ends the activity through onClick.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP信息页面
 */
public class VipInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so onClick can tell this view apart from others by identity.
     */
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_info);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String price = intent.getStringExtra("price");
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");

        backButton = (ImageView)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        TextView nameView = (TextView)findViewById(R.id.name);
        nameView.setText(name);

        TextView priceView = (TextView)findViewById(R.id.price_view);
        priceView.setText(price);

        GridView tagGridView = (GridView)findViewById(R.id.tag_grid);
        TagGridAdapter adapter = new TagGridAdapter();
        adapter.setTags(tags);
        tagGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    /**
     * Grid adapter over whatever list setTags last handed it; the list reference is held as given.
     */
    public class TagGridAdapter extends BaseAdapter {

        private List<String> tags;

        /**
         * Swaps in a new list and asks the grid to redraw; a null list, such as a missing "tags"
         * extra, is allowed because getCount then reports 0.
         */
        public void setTags(List<String> tags) {
            this.tags = tags;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 whenever isNotEmpty is false, so the grid stays empty instead of calling
            // size on the list.
            return ListUtil.isNotEmpty(tags) ? tags.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getTagText(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TagItemHolder holder = null;
            // Inflates a cell only when the grid offers no recycled view; the holder caches the
            // two lookups on the view's tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(VipInfoActivity.this).
                        inflate(R.layout.item_tag, viewGroup, false);
                holder = new TagItemHolder();
                holder.divider = convertView.findViewById(R.id.tag_divider);
                holder.textView = (TextView)convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (TagItemHolder)convertView.getTag();
            }

            // Odd positions show the divider and even ones hide it, so 0 is hidden, 1 shown and 2
            // hidden; both branches are needed because a recycled cell keeps its earlier
            // visibility.
            if (i % 2 != 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            holder.textView.setText(getTagText(i));

            return convertView;
        }

        /**
         * Indexes the list with no bounds check, so callers must pass a position below getCount.
         */
        public String getTagText(int i) {
            return tags.get(i);
        }

        class TagItemHolder {
            View divider;
            TextView textView;
        }
    }
}
