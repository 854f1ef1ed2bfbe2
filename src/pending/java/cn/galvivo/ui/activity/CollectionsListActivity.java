/*
 * Lists hot tags in a two-column grid of square thumbnails and opens a video result screen for the
 * tapped tag. onCreate gives the empty tags list to CollectionAdapter and starts an AsyncTask.
 * When the task finishes, the fetched tags are added to that same list and the adapter is
 * notified, so the grid fills in place. A tap logs an analytics event and passes the tag's id and
 * name on.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.bean.Tag;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.util.AppUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class CollectionsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView imageBack;
	private GridView  gridView;

	private CollectionAdapter adapter;
	private List<Tag>         tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2130968618);

		imageBack = (ImageView) findViewById(R.id.action_bar_back);
		imageBack.setOnClickListener(this);

		// 热门标签
		gridView = (GridView)findViewById(R.id.videoResultGridView);
		// The adapter keeps this same reference, so later addAll calls appear after
		// notifyDataSetChanged.
		tags = new ArrayList<>();
		adapter = new CollectionAdapter(this, tags);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		new AsyncTask<String, Integer, Integer>() {

			List<Tag> loaded = new ArrayList<>();

			@Override
			protected Integer doInBackground(String... params) {
				// The initial empty list is replaced by whatever fetchHotTags returns. addAll in
				// onPostExecute needs that value to be non-null.
				loaded = LoginChecker.fetchHotTags();
				return 1;
			}
			@Override
			protected void onPostExecute(Integer result) {
				if(result == 1) {
					tags.addAll(loaded);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_back:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatService.onEvent(this, "discover_hot_tag", "");
		Intent intent = new Intent(this, DiscoverVideoResult.class);
		// position indexes tags directly, in the same order the adapter shows them.
		intent.putExtra("catId", tags.get(position).getId());
		intent.putExtra("title", tags.get(position).getName());
		startActivity(intent);
	}

	class TagViewHolder {
		/**
		 * This is the URL of the image last loaded into this holder. It lets a recycled view that
		 * shows the same tag skip the reload.
		 */
		public String thumbUrl;
		public ImageView thumbView;
		public TextView  titleView;
	}

	class CollectionAdapter extends BaseAdapter {

		private Context   context;
		private List<Tag> tags;

		public CollectionAdapter(Context context, List<Tag> tags){
			this.context = context;
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags!=null? tags.size():0;
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(2130968848, parent, false);
				holder = new TagViewHolder();
				holder.thumbView = (ImageView) convertView.findViewById(R.id.item_img_thumb);
				ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Each thumbnail is square: the screen width minus three 4dp gaps, halved for two
				// columns. On a 1080px screen where 4dp is 12px, that gives (1080 - 36) / 2 = 522.
				lp.height =lp.width = (dm.widthPixels - AppUtil.dp2px(4.0F) * 3)/2;
				holder.thumbView.setLayoutParams(lp);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (TagViewHolder) convertView.getTag();
			}

			Tag tag = tags.get(position);
			// Every tag needs a non-null image URL here. The title and the image change only when
			// the URL differs, so a recycled view that already shows this tag is left as is.
			if (!tag.getImageUrl().equals(holder.thumbUrl)) {
				holder.thumbUrl = tag.getImageUrl();
				holder.titleView.setText(tag.getName());
				ImageLoader.load(holder.thumbView, tag.getImageUrl(), 0.0F, 100L);
			}

			return convertView;
		}
	}
}
