/*
 * Shows a pull-to-refresh grid of square videos for one of two categories, chosen by the "isNew"
 * intent extra: "newbie" with type 16 or "priest" with type 17. loadVideos reads from the network
 * when the cache marks the category as needing a load or a refresh is forced. It then stores the
 * result with VideoDao and the load time with CacheUtils; otherwise it reads the stored list. The
 * inner adapter binds grid cells, opens the detail screen on tap, and drives header reload and
 * footer paging. Results from other screens go through ActivityResultHandler, which redraws the
 * grid on success.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.bean.RequestParams;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.callback.ActionListener;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.hanlder.ActivityResultHandler;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.ProgressView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ViewUtil;

import com.umeng.share.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyDiscoverActivity extends BaseActivity implements View.OnClickListener
{

	private TextView titleView;
	private ImageView backButton;
	private GridViewWithHeaderAndFooter gridView;
	private ProgressView progressView;
	private VideoGridAdapter adapter;

	/**
	 * Backing list for the adapter; each load replaces it and footer paging extends it.
	 */
	private List<Video> videos = new ArrayList<Video>();
	private int pageSize = 20;
	private String category;
	private Integer categoryId;
	private VerticalPullToRefreshView refreshView;
	/**
	 * Passed to the result handler on every activity result.
	 */
	private RequestParams requestParams = new RequestParams();
	private ActivityResultHandler resultHandler;
	private boolean isNewbie;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_discover);

		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		progressView = (ProgressView) findViewById(R.id.loading_progress_view);
		adapter = new VideoGridAdapter();
		refreshView = (VerticalPullToRefreshView) findViewById(R.id.grid_pull_refresh_view);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.my_discover_grid);
		backButton.setOnClickListener(this);
		refreshView.setFooterRefreshEnabled(true);
		refreshView.setHeaderRefreshEnabled(true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		refreshView.setOnHeaderRefreshListener(adapter);
		refreshView.setOnFooterRefreshListener(adapter);
		resultHandler = new ActivityResultHandler(this);
		// On a successful result the grid is redrawn from the current videos list, and failures
		// change nothing.
		resultHandler.setListener(new ActionListener()
		{
			@Override
			public void onSuccess()
			{
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail()
			{
				
			}
		});

		// Defaults to the "priest" category when the extra is absent.
		isNewbie = getIntent().getBooleanExtra("isNew", false);
		if (isNewbie)
		{
			category = "newbie";
			categoryId = 16;
			titleView.setText(getString(R.string.newbie_discover_title));
		}
		else
		{
			category = "priest";
			categoryId = 17;
			titleView.setText(getString(R.string.priest_discover_title));
		}
		// The first load is not forced, so a list the cache does not mark for reload is read from
		// the database.
		loadVideos(null, false, category, categoryId);
	}

	private void loadVideos(final Callback callback, final boolean forceRefresh, final String category, final int type)
	{
		// A forced refresh comes from a header pull, which has its own indicator, so the progress
		// view is shown only for an unforced load.
		if (!forceRefresh)
		{
			progressView.setVisibility(View.VISIBLE);
		}

		new AsyncTask<String, Void, Integer>()
		{
			private List<Video> loaded = new ArrayList<Video>();

			@Override
			protected Integer doInBackground(String... params)
			{
				// Either the cache check or a forced refresh sends the request to the server;
				// result 1 marks network data and 2 marks stored data.
				if (CacheUtils.INS.isNeedLoadSqureList(category) || forceRefresh)
				{
					loaded = LoginChecker.getSquareVideos(category, null, null, pageSize);
					return 1;
				}
				else
				{
					loaded = VideoDao.getInstance().getVideoList(type, category, pageSize);
					return 2;
				}
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				if (result == 1)
				{
					if (ListUtil.isNotEmpty(loaded))
					{
						// An empty server response does not clear the stored list, but the load
						// time below is still updated.
						VideoDao.getInstance().clearAndSave(loaded, type, category, null);
					}
					CacheUtils.INS.setSqureListLoadTime(System.currentTimeMillis(), category);
				}
				else if (result == 2) 
				{
					
				}
				else
				{
					if (callback != null)
					{
						callback.onComplete();
					}
					return;
				}
				progressView.setVisibility(View.GONE);
				// Both the network path and the stored path replace the whole list, so a header
				// pull drops any pages appended earlier.
				videos = loaded;
				adapter.notifyDataSetChanged();
				// The callback runs last, so a pull header is finished only after the grid has its
				// new data.
				if (callback != null)
				{
					callback.onComplete();
				}
			}
		}.execute();

	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		resultHandler.handleResult(requestCode, resultCode, data, requestParams);
	}

	class VideoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.HeaderRefreshListener
	{

		public Object getItem(int position)
		{
			return getVideo(position);
		}

		public int getCount()
		{
			return videos.size();
		}

		public Video getVideo(int position)
		{
			return videos.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Video video = getVideo(position);
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.square_grid_item, null);
				convertView.setPadding(AppUtil.dp2px(2.0F), AppUtil.dp2px(4.0F), AppUtil.dp2px(2.0F), 0);
				holder = new ViewHolder();
				// This setup runs only when a new cell is inflated; recycled cells reuse the
				// holder stored under R.id.holder_tag.
				ViewUtil.adjustView(convertView, 0);
				holder.coverView = (ImageView) convertView.findViewById(R.id.image_cover);
				holder.filmBadgeView = (ImageView) convertView.findViewById(R.id.video_badge);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
				holder.divider = convertView.findViewById(R.id.diving_line);
				holder.divider.setVisibility(View.VISIBLE);
				holder.likeCountView = (TextView) convertView.findViewById(R.id.like_count_view);
				convertView.setTag(R.id.holder_tag, holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
			}
			// Binding is skipped when a recycled cell already shows the same logo path, so both
			// images are not reloaded for the same video.
			if (!video.getLogoPath().equals(holder.logoPath))
			{
				holder.logoPath = video.getLogoPath();
				holder.filmBadgeView.setVisibility("film".equals(video.getRace()) ? View.VISIBLE : View.INVISIBLE);
				ImageLoader.loadImage(holder.coverView, holder.logoPath, 0.0F, 1000L);
				ImageLoader.loadImage(holder.avatarView, video.getUserIcon(), 0.0F, 1000L);
				String name = video.getName();
				try
				{
					// The title is the first tag in the tags JSON array, falling back to the video
					// name when parsing fails.
					name = (new JSONArray(video.getTags())).getString(0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				holder.likeCountView.setText(video.getLikeCount().toString());
				holder.titleView.setText(name);
				holder.timeView.setText(TimeFormatter.getMySringTime(video.getPublishedAt()));
			}
			return convertView;
		}

		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			Intent intent = new Intent(getApplicationContext(), SqureVideoDetailActivity.class);
			intent.putExtra("video", (Serializable) videos.get(position));
			// The category string is sent along with the video to the detail screen.
			intent.putExtra("catId", category);
			startActivity(intent);
		}

		@Override
		public void onPullDown(final PullToRefreshView view)
		{
			// Forces a network reload of the first page and finishes the header in the callback.
			loadVideos(new Callback()
			{
				@Override
				public void onComplete(Object... objects)
				{
					view.finishHeaderRefresh();
				}
			}, true, category, categoryId);
		}

		@Override
		public void onPullUp(final PullToRefreshView view)
		{
			new AsyncTask<String, Void, Integer>()
			{
				private List<Video> moreVideos;

				@Override
				protected Integer doInBackground(String... params)
				{
					if (ListUtil.isEmpty(videos))
					{
						return -1;
					}
					Video lastVideo = videos.get(videos.size() - 1);
					if (lastVideo == null)
					{
						return -1;
					}
					// For example, with 40 videos shown and the last at seq 300, this asks for 20
					// more after seq 300 with an offset of 40.
					moreVideos = LoginChecker.getSquareVideos(category, lastVideo.getSeq(), videos.size(), pageSize);
					return 1;
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					// The footer is finished on every outcome, including the -1 paths with no
					// video to page from.
					if (result == 1)
					{
						// Appends only if the list still has items when the page arrives.
						if (ListUtil.isNotEmpty(videos))
						{
							videos.addAll(moreVideos);
							adapter.notifyDataSetChanged();
						}
					}
					view.finishFooterRefresh();
				}
			}.execute();
		}

		public class ViewHolder
		{
			/**
			 * Logo path last bound to this cell, which getView compares to decide whether to
			 * rebind.
			 */
			public String logoPath;
			public ImageView coverView;
			public ImageView filmBadgeView;
			public ImageView avatarView;
			public TextView titleView;
			public TextView timeView;
			public View divider;
			public TextView likeCountView;
		}
	}
}
