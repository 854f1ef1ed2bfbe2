/*
 * Shows a "digest" list of videos under a header that holds a looping pager of up to eight top
 * videos, plus the author, title and counts of whichever top video is selected. loadData fills the
 * header first from the local store and then from the network. It fills the list from the network
 * or the store, depending on cache age or forceReload, and the adapter fetches further pages as
 * rows near the end. A background thread counts seconds and posts to the main thread to turn the
 * pager every fifth tick; pause, stop and touches clear the shared autoScroll flag to halt it.
 * Clicks in the header and in list rows go to one VideoActionHandler, and ActionState records
 * which video each action targets and is passed along with activity results.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.b.DataChangeListener;
import cn.galvivo.b.LoadCallback;
import cn.galvivo.bean.ActionState;
import cn.galvivo.bean.MenuItem;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.PMessageDetailActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.VideoNoteActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.ui.activity.handler.listitem.FollowClickListener;
import cn.galvivo.ui.activity.handler.listitem.FollowHelper;
import cn.galvivo.ui.fragment.UserMedalView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.NumberFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 精选
 */
public class DigestView extends SquareItemView implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	/**
	 * List key used for the cache load time, the stored page, network fetches and the make-as
	 * action.
	 */
	private String listType = "digest";
	/**
	 * Number of videos requested for the first page and for each further page.
	 */
	private int pageSize = 20;
	
	private ViewGroup listContainer;
	private SlideListView listView;
	private VideoListAdapter adapter;
	private VerticalPullToRefreshView refreshView;
	/**
	 * Shared with the adapter. A load replaces it as a whole, and a load-more appends to it.
	 */
	private List<Video> videos;
	private VideoActionHandler videoActionHandler;
	private ActionState actionState;
	private View loadingView;
	
	private View headerView;
	//头像
	private RoundRectImageView userIcon;
	//名称和勋章
	private RelativeLayout nameMedalBox;
	private UserMedalView medalView;
	//关注和私信
	private ImageView followButton;
	private ImageView privateMsgButton;
	//头部广告
	private ViewPager headerPager;
	private HeaderPagerAdapter headerAdapter;
	/**
	 * The same list object is handed to HeaderPagerAdapter, so clearing and refilling it changes
	 * the pager's data directly; the scroll thread also reads it to decide whether to keep
	 * running.
	 */
	private List<Video> headerVideos;
	//头部广告小标
	private LinearLayout slidePoints;
	//最下面部分
	//xx人制作为
	private LinearLayout makeAsBox;
	private TextView makeAsCount;
	//标题
	private TextView videoTitle;
	//全部互动按钮，个数
	private TextView communicateCount;
	private ImageView settingButton;
	private ImageView shareButton;
	private TextView shareCount;
	private ImageView commentButton;
	private TextView commentCount;
	private ImageView likeButton;
	private TextView likeCount;
	/**
	 * Only the thread held here keeps looping; assigning a new one makes any older thread leave
	 * its loop on its next check.
	 */
	private AutoScrollThread scrollThread;
	private boolean autoScroll = true;
	/**
	 * Tick counter for auto-scroll. onPageSelected sets it to page times five, so after selecting
	 * page 3 it is 15, ticks 16 to 19 do nothing, and tick 20 moves to page 4.
	 */
	private int pageIndex = -1;
	/**
	 * Created with the view, and used to post pager changes from the scroll thread back to the
	 * thread that built the view.
	 */
	private Handler handler = new Handler();
	
	public DigestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DigestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onResume() {
		// Restarts only after autoScroll was cleared. A fresh Thread is needed because a finished
		// Thread cannot be started again, and it is stored before start so its loop sees itself as
		// current.
		if (!autoScroll) {
			scrollThread = new AutoScrollThread();
			autoScroll = true;
			scrollThread.start();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The running thread notices this on its next check, at most about a second later, and
		// exits.
		autoScroll = false;
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		autoScroll = false;
	}
	
	/**
	 * Background ticker that drives the header pager while autoScroll stays set and the header has
	 * videos.
	 */
	class AutoScrollThread extends Thread {
		
		@Override
		public void run() {
			try {
				// The loop stops as soon as autoScroll is cleared, by pause, stop or a touch, once
				// a newer thread replaces this one, or once the header list becomes empty. A
				// stopped thread is never restarted; a new one is created instead.
				while (autoScroll && scrollThread == this && !CollectionUtil.isEmpty(headerVideos)) {
					pageIndex ++;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Reads pageIndex when the posted task runs on the main thread, not
							// when it was posted, so a page change in between shifts the schedule.
							if (pageIndex % 5 == 0) {
								headerPager.setCurrentItem(pageIndex / 5);
							}
						}
					});
					// One tick per second; with the modulo above, the pager turns about every five
					// seconds.
					sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void initView(Context context) {
		super.initView(context);
		// The list layout is attached to this view itself, so findViewById below searches it.
		listContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.squre_page_list, this, true);
		listView = (SlideListView) findViewById(R.id.squre_list);
		
		// The header is inflated without a parent and added to the list before setAdapter, the
		// order older ListView versions require.
		headerView = LayoutInflater.from(context).inflate(R.layout.digest_header_view, null);
		listView.addHeaderView(headerView);
		videos = new ArrayList<Video>();
		adapter = new VideoListAdapter();
		listView.setAdapter(adapter);
		refreshView = (VerticalPullToRefreshView) findViewById(R.id.pull_list);
		// The adapter also handles pull-down refresh. Footer refresh is off because further pages
		// load on their own from getVideo.
		refreshView.setOnHeaderRefreshListener(adapter);
		refreshView.setHeaderRefreshEnabled(true);
		refreshView.setFooterRefreshEnabled(false);
		loadingView = findViewById(R.id.loading);
		actionState = new ActionState();
		// The cast requires this view to be built with an Activity context.
		videoActionHandler = new VideoActionHandler((Activity) context, hostActivity);
		
		videoActionHandler.setDataChangeListener(new DataChangeListener() {
			
			@Override
			public void onNoData() {
			}
			
			@Override
			public void onDataChanged() {
				adapter.notifyDataSetChanged();
				int count = 0;
				if (likeButton.getTag() != null && likeButton.getTag() instanceof Video) {
					Video v = (Video) likeButton.getTag();
					likeButton.setSelected(v.getLiked());
					count += v.getLikeCount();
					likeCount.setText(NumberFormatter.format(v.getLikeCount()));
				}
				if (commentButton.getTag() != null && commentButton.getTag() instanceof Video) {
					Video v = (Video) commentButton.getTag();
					count += v.getCommentsCount();
					commentCount.setText(NumberFormatter.format(v.getCommentsCount()));
				}
				if (shareButton.getTag() != null && shareButton.getTag() instanceof Video) {
					Video v = (Video) shareButton.getTag();
					shareCount.setText(NumberFormatter.format(v.getShareCount()));
				}
				if (makeAsBox.getTag() != null && makeAsBox.getTag() instanceof Video) {
					Video v = (Video) makeAsBox.getTag();
					if (v.getReferenceCount() > 0) {
						count += v.getReferenceCount();
						makeAsCount.setText(NumberFormatter.format(v.getReferenceCount()));
					} else {
						makeAsCount.setText("");
					}
				}
				communicateCount.setText(context.getString(R.string.communicate) + " " + count);
			}
		});
		
		userIcon = (RoundRectImageView) headerView.findViewById(R.id.digest_header_user_icon);
		followButton = (ImageView) headerView.findViewById(R.id.digest_header_follow);
		privateMsgButton = (ImageView) headerView.findViewById(R.id.digest_header_private_msg);
		headerPager = (ViewPager) headerView.findViewById(R.id.digest_header_view_pager);
		
		nameMedalBox = (RelativeLayout) headerView.findViewById(R.id.name_medal_box);
		medalView = new UserMedalView(context, null);
		nameMedalBox.addView(medalView);
		// 动态设置viewpager的高度
		ViewGroup.LayoutParams vpParams = headerPager.getLayoutParams();
		// Sizes the pager to 16:9 of the screen width less a 5dp margin on each side; on a 1080 px
		// screen where dp2px(5) gives 15, that is 1050 × 9 / 16 = 590.625, cut to 590.
		vpParams.height = (int) ((getResources().getDisplayMetrics().widthPixels - AppUtil.dp2px(5) * 2) * 9 / 16.0);
		headerPager.setLayoutParams(vpParams);
		headerVideos = new ArrayList<Video>();
		headerAdapter = new HeaderPagerAdapter(headerVideos);
		headerPager.setAdapter(headerAdapter);
		// The page listener refreshes the header details, and the touch listener pauses
		// auto-scroll while the user drags.
		headerPager.addOnPageChangeListener(this);
		headerPager.setOnTouchListener(this);
		
		//头部广告小标
		slidePoints = (LinearLayout) headerView.findViewById(R.id.digest_header_slide_point);
		// Eight dots, matching the eight top videos requested. Each is tagged with its index so
		// onPageSelected can find it, and the first starts as the selected one.
		for (int i = 0; i < 8; i++) {
			ImageView point = new ImageView(context);
			point.setTag(i);
			if (i == 0) {
				point.setImageResource(R.drawable.tab5_on);
			} else {
				point.setImageResource(R.drawable.tab5_off);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int dp2px = AppUtil.dp2px(3);
			lp.setMargins(dp2px, 0, dp2px,0);
			point.setLayoutParams(lp);
			slidePoints.addView(point);
		}
		
		makeAsBox = (LinearLayout) headerView.findViewById(R.id.digest_header_make_as);
		makeAsCount = (TextView) headerView.findViewById(R.id.digest_header_make_as_count);
		videoTitle = (TextView) headerView.findViewById(R.id.digest_header_video_title);
		communicateCount = (TextView) headerView.findViewById(R.id.digest_header_video_communicate_count);
		settingButton = (ImageView) headerView.findViewById(R.id.digest_header_setting);
		shareButton = (ImageView) headerView.findViewById(R.id.digest_header_share);
		shareCount = (TextView) headerView.findViewById(R.id.digest_header_share_count);
		commentButton = (ImageView) headerView.findViewById(R.id.digest_header_comment);
		commentCount = (TextView) headerView.findViewById(R.id.digest_header_comment_count);
		likeButton = (ImageView) headerView.findViewById(R.id.digest_header_like);
		likeCount = (TextView) headerView.findViewById(R.id.digest_header_like_count);
	}
	
	@Override
	public void loadData(final LoadCallback callback, final boolean forceReload, boolean showProgress) {
		super.loadData(callback, forceReload, showProgress);
		// Cached top videos are shown first, so the header has content before any network reply.
		List<Video> list = VideoDao.getInstance().getVideoList(1, "top", 8);
		headerVideos.clear();
		headerVideos.addAll(list);
		headerAdapter.notifyDataSetChanged();
		boolean loadTop = true;
		// With cached top videos, scrolling starts at once and the network is asked only if the
		// cache's load time says so. With none cached, the fetch always runs.
		if (headerVideos.size() > 0) {
			scrollThread = new AutoScrollThread();
			scrollThread.start();
			loadTop = CacheUtils.INS.isNeedLoadSqureList("top");
		}
		if (loadTop){
			new AsyncTask<Void, Void, List<Video>>() {
				
				@Override
				protected List<Video> doInBackground(Void... params) {
					return loadTopVideos(params);
				}
				
				@Override
				protected void onPostExecute(List<Video> result) {
					showTopVideos(result);
				}
				
				protected List<Video> loadTopVideos(Void... params) {
					return ApiHandler.fetchVideos("top", null, null, 8);
				}
				
				protected void showTopVideos(List<Video> result) {
					// A null or empty reply leaves the cached header as it was.
					if (CollectionUtil.isNotEmpty(result)) {
						headerVideos.clear();
						headerVideos.addAll(result);
						headerAdapter.notifyDataSetChanged();
						if (headerVideos.size() > 0) {				
							// Stores the new header page and stamps its load time so later loads
							// can skip the network.
							VideoDao.getInstance().clearAndSave(headerVideos, 1, "top", null);
							CacheUtils.INS.setSqureListLoadTime(System.currentTimeMillis(), "top");
							// Starts scrolling only if no thread was ever created, which happens
							// when nothing was cached before.
							if (scrollThread == null) {
								scrollThread = new AutoScrollThread();
								scrollThread.start();
							}
							// Fills the header from the first video, including the author's server
							// id. The onPageSelected call at the end then redoes this for the
							// current page and wires the click handlers.
							Video video = headerVideos.get(0);
							ImageLoader.display(userIcon, video.getUserIcon(), null, R.drawable.head_not_login, false);
							User user = new User();
							user.setIdInServer(video.getUserId());
							user.setName(video.getUserName());
							user.setVip(video.getUserVip());
							medalView.setNameColor("#b4b4b4");
							medalView.setNameSize(12f);
							medalView.setUser(user);
							videoTitle.setText(video.getName());
							if (video.getReferenceCount() > 0) {
								makeAsCount.setText(NumberFormatter.format(video.getReferenceCount()));
							} else {
								makeAsCount.setText("");
							}
							communicateCount.setText(hostContext.getString(R.string.communicate) + " " 
									+ NumberFormatter.format(video.getReferenceCount() + video.getFavCount() + video.getLikeCount() + video.getCommentsCount()));
							shareCount.setText("" + video.getShareCount());
							commentCount.setText("" + video.getCommentsCount());
							likeCount.setText("" + video.getLikeCount());
							// Also resets pageIndex to the current page times five, so the next
							// turn comes five ticks later.
							onPageSelected(headerPager.getCurrentItem());
						}
					}
				}
			}.execute();
		}
		
		new AsyncTask<String, Integer, Integer>() {
			
			// Set in the background step and read in onPostExecute; fetched marks results that
			// came from the network and need saving.
			private List<Video> loaded;
			private boolean fetched;
			
			@Override
			protected Integer doInBackground(String... args) {
				return loadVideos(args);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				onVideosLoaded(result);
			};
			
			protected Integer loadVideos(String... args) {
				// Goes to the network when the cached list is stale or a reload is forced;
				// otherwise it reads the stored first page. Either way a non-empty result returns
				// 1 and anything else returns 0. An empty network reply does not fall back to the
				// store.
				if (CacheUtils.INS.isNeedLoadSqureList(listType) || forceReload) {
					loaded = ApiHandler.fetchVideos(listType, null, null, pageSize);
					fetched = true;
					if (CollectionUtil.isNotEmpty(loaded)) {
						return 1;
					}
				} else {
					loaded = VideoDao.getInstance().getVideoList(Integer.valueOf(1), listType, pageSize);
					if(CollectionUtil.isNotEmpty(loaded)) {
						return 1;
					}
				}
				return 0;
			}
			
			protected void onVideosLoaded(Integer result) {
				// On 0 the current list and loading view stay as they are, but the callback below
				// still runs so a pull-down refresh can finish.
				if (result == 1) {
					dataLoaded = true;
					// Successful network results are written back and the load time is renewed.
					// This keeps the stored page in step with what is shown.
					if (fetched) {
						VideoDao.getInstance().clearAndSave(loaded, Integer.valueOf(1), listType, null);
						CacheUtils.INS.setSqureListLoadTime(System.currentTimeMillis(), listType);
					}
					// The list reference is replaced rather than copied; later pages are appended
					// to this same list.
					videos = loaded;
					loadingView.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				}
				if (callback != null) {
					callback.onLoaded();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Makes the header pager loop. It reports Integer.MAX_VALUE pages whenever it has videos and
	 * maps each position back to a video by modulo.
	 */
	class HeaderPagerAdapter extends PagerAdapter {
		
		private List<Video> pageVideos;
		
		public HeaderPagerAdapter(List<Video> video) {
			this.pageVideos = video;
		}
		
		@Override
		public int getCount() {
			return pageVideos != null && pageVideos.size() > 0 ? Integer.MAX_VALUE : 0;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key object, as returned by instantiateItem.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wraps the endless position onto the list: position 10 with 8 videos shows video 2.
			int p = position % pageVideos.size();
			// A new page view is inflated for every position; destroyItem only removes it from the
			// container.
			final View page = LayoutInflater.from(hostContext).inflate(R.layout.item_digest_header_view_pager, null);
			if (pageVideos != null && pageVideos.size() > 0) {
				final Video video = pageVideos.get(p);
				ImageView image = (ImageView) page.findViewById(R.id.item_digest_header_image);
				ImageView play = (ImageView) page.findViewById(R.id.item_digest_header_image_play);
				ProgressView progressView = (ProgressView) page.findViewById(R.id.item_digest_header_progress);
				progressView.setVisibility(View.GONE);
				play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(hostContext, VideoPlayWithCommentActivity.class);
						intent.putExtra("video", video);
						hostContext.startActivity(intent);
					}
				});
				ImageLoader.display(image, video.getLogoPath(), video.getLogoEtag(), R.drawable.squre_blank, false);
			}

			container.addView(page);
			return page;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	/**
	 * 更新广告小标和广告内容
	 */
	@Override
	public void onPageSelected(int pos) {
		// Aligns the tick counter with the chosen page, whether it was chosen by swipe or by
		// auto-scroll.
		pageIndex = pos * 5;
		// Wraps the page onto the list: page 9 with 8 videos gives index 1.
		int p = pos % headerVideos.size();
		if (headerVideos != null && headerVideos.size() > 0) {
			final Video video = headerVideos.get(p);
			ImageLoader.display(userIcon, video.getUserIcon(), null, R.drawable.head_not_login, false);
			User user = new User();
			user.setName(video.getUserName());
			user.setVip(video.getUserVip());
			medalView.setNameColor("#b4b4b4");
			medalView.setNameSize(12f);
			medalView.setUser(user);
			videoTitle.setText(video.getName());
			if (video.getReferenceCount() > 0) {
				makeAsCount.setText(NumberFormatter.format(video.getReferenceCount()));
			} else {
				makeAsCount.setText("");
			}
			// This total adds references, favorites, likes and comments, unlike the one rebuilt in
			// onDataChanged.
			communicateCount.setText(hostContext.getString(R.string.communicate) + " " 
					+ NumberFormatter.format(video.getReferenceCount() + video.getFavCount() + video.getLikeCount() + video.getCommentsCount()));
			shareCount.setText("" + video.getShareCount());
			commentCount.setText("" + video.getCommentsCount());
			likeCount.setText("" + video.getLikeCount());
			// One listener per selected video serves the avatar and every header action button,
			// which it tells apart by view id.
			DigestClickListener listener = new DigestClickListener(video);
			userIcon.setOnClickListener(listener);
			// A follow state of 2 hides the follow button and shows the private-message button
			// instead. Any other state leaves the choice to FollowHelper.
			if (2 == video.getFollowState()) {
				followButton.setVisibility(View.INVISIBLE);
				privateMsgButton.setVisibility(View.VISIBLE);
				privateMsgButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), PMessageDetailActivity.class);
						intent.putExtra("form_Id", video.getUserId());
						intent.putExtra("user_name", video.getUserName());
						intent.putExtra("user_path", video.getUserIcon());
						getContext().startActivity(intent);
					}
				});
			} else {
				privateMsgButton.setVisibility(View.INVISIBLE);
				if (FollowHelper.canShowFollow(video.getFollowState(), followButton, video.getUserId())) {
					followButton.setVisibility(View.VISIBLE);
					followButton.setOnClickListener(new FollowClickListener((Activity) hostContext, video, followButton, "top"));
				} else {
					followButton.setVisibility(View.INVISIBLE);
				}
			}
			makeAsBox.setOnClickListener(listener);
			settingButton.setOnClickListener(listener);
			shareButton.setOnClickListener(listener);
			commentButton.setOnClickListener(listener);
			likeButton.setOnClickListener(listener);
			likeButton.setSelected(video.getLiked());
			// Only dots up to the number of videos are touched; the one at the wrapped index is
			// marked selected.
			for (int i = 0; i < headerVideos.size(); i++) {
				ImageView view = (ImageView) slidePoints.findViewWithTag(i);
				if (view != null) {
					if (i == p) {
						view.setImageResource(R.drawable.tab5_on);
					} else {
						view.setImageResource(R.drawable.tab5_off);
					}
				}
			}
		}
	}
	
	/**
	 * Handles header clicks for one video. Tagging the clicked button with the video lets
	 * onDataChanged read its new counts back later.
	 */
	class DigestClickListener implements View.OnClickListener {

		private Video video;
		
		public DigestClickListener(Video video) {
			this.video = video;
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.digest_header_make_as:
				v.setTag(video);
				// The target video is recorded before the handler call so a later activity result
				// can be matched to it.
				actionState.makeAsVideo = video;
				videoActionHandler.makeAs(video, listType);
				break;
			case R.id.digest_header_setting:
				actionState.settingVideo = video;
				showMoreMenu();
				break;
			case R.id.digest_header_share:
				v.setTag(video);
				// The cast requires the Video to be a Slide.
				videoActionHandler.share((Slide) video, video.getCatId());
				break;
			case R.id.digest_header_comment:
				// Comment and like need a logged-in user; otherwise the login screen opens with
				// request code 1002.
				if (ApiHandler.isLogin()) {
					v.setTag(video);
					actionState.commentVideo = video;
					videoActionHandler.comment(video.getIdInServer(), true);
				} else {
					startLoginActivity();
				}
				break;
			case R.id.digest_header_like:
				if (ApiHandler.isLogin()) {
					v.setTag(video);
					videoActionHandler.like(video, video.getCatId());
				} else {
					startLoginActivity();
				}
				break;
			case R.id.digest_header_user_icon:
				Intent intent = new Intent(hostContext, UserDetailActivity.class);
				intent.putExtra("userId", video.getUserId());
				hostContext.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * Row adapter over videos. It also loads the next page automatically and reloads everything on
	 * pull-down.
	 */
	public class VideoListAdapter extends BaseAdapter implements PullToRefreshView.OnHeaderRefreshListener {
		
		/**
		 * Positions that already triggered a load-more, so each trigger fires only once until the
		 * next pull-down refresh.
		 */
		private Set<Integer> loadedPositions = new HashSet<Integer>();
		/**
		 * Keeps a second load-more from starting while one is running.
		 */
		private boolean loadingMore = false;
		
		@Override
		public Object getItem(int position) {
			return getVideo(position);
		}
		
		@Override
		public int getCount() {
			return videos.size();
		}
		
		public Video getVideo(int position) {
			// Fires when the row ten from the end is requested: with 20 videos at position 10, and
			// after 20 more arrive, at position 30. With fewer than ten videos the target is
			// negative and never matches.
			if (!loadedPositions.contains(position) && position == getCount() - 10) {
				loadedPositions.add(position);
				loadMoreVideos();
			}
			return videos.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Video v = getVideo(position);
			if (convertView == null) {
				// Recycled rows are reused as they are; only new rows get padding.
				convertView = new SqureVideoDetailView(hostContext);
				convertView.setPadding(AppUtil.dp2px(4), AppUtil.dp2px(6), AppUtil.dp2px(4), 0);
			}
			((VideoDetailView) convertView).setVideo(v);
			// A new listener on every bind keeps row actions pointed at the video now shown, not
			// the one the recycled row last held.
			DigestDetailListener listener = new DigestDetailListener(v);
			((VideoDetailView)convertView).setDetailListener(listener);
			return convertView;
		}
		
		@Override
		public void onHeaderRefresh(final PullToRefreshView pullView) {
			// Clearing the triggers lets the rebuilt list load further pages again; the reload is
			// forced past the cache.
			loadedPositions.clear();
			loadData(new LoadCallback() {
				
				@Override
				public void onLoaded(Object... args) {
					pullView.finishRefresh();
				}
			}, true, true);
		}
		
		private void loadMoreVideos() {
			if (!loadingMore) {
				loadingMore = true;
				new AsyncTask<String, Integer, Integer>() {
					
					private List<Video> newVideos;
					
					@Override
					protected Integer doInBackground(String... args) {
						return loadMore(args);
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						onLoadMoreFinished(result);
					}
					
					protected Integer loadMore(String... args) {
						// Returns -1 when there is no list or no last video to page from.
						if (CollectionUtil.isEmpty(videos)) {
							return -1;
						}
						Video lastVideo = videos.get(videos.size() - 1);
						if (lastVideo == null) {
							return -1;
						}
						// Asks for the page after the last video's seq, passing the current count
						// as the offset.
						newVideos = ApiHandler.fetchVideos(listType, lastVideo.getSeq(), videos.size(), pageSize);
						return 1;
					}
					
					protected void onLoadMoreFinished(Integer result) {
						// Cleared whatever the outcome. An empty page leaves the list unchanged,
						// and its trigger position stays recorded until a refresh.
						loadingMore = false;
						if (result == 1 && CollectionUtil.isNotEmpty(newVideos)) {
							videos.addAll(newVideos);
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Routes one row's actions to the shared handler, the login screen or a detail activity for
	 * that row's video.
	 */
	public class DigestDetailListener implements SlideDetailView.SlideDetailListener {
		private Video video;

		public DigestDetailListener(Video video) {
			this.video = video;
		}

		@Override
		public void onMakeAs() {
			actionState.makeAsVideo = video;
			videoActionHandler.makeAs(video, listType);
		}

		@Override
		public void onShare() {
			videoActionHandler.share((Slide) video, video.getCatId());
		}

		@Override
		public void onLikeOrFav() {
			// Opens the comment action for this video after a login check, the same path as the
			// header comment button.
			if (ApiHandler.isLogin()) {
				actionState.commentVideo = video;
				videoActionHandler.comment(video.getIdInServer(), true);
			} else {
				startLoginActivity();
			}

		}

		@Override
		public void onLike() {
			if (ApiHandler.isLogin()) {
				videoActionHandler.like(video, video.getCatId());
			} else {
				startLoginActivity();
			}

		}

		@Override
		public void onSetting() {
			actionState.settingVideo = video;
			showMoreMenu();
		}

		@Override
		public void onPlay() {
			// Playback opens only when canPlay() allows it.
			if (canPlay()) {
				Intent intent = new Intent(hostContext, VideoPlayWithCommentActivity.class);
				intent.putExtra("video", video);
				hostContext.startActivity(intent);
			}
		}

		@Override
		public void onNote() {
			Intent intent = new Intent(hostContext, VideoNoteActivity.class);
			intent.putExtra("video", video);
			hostActivity.startActivity(intent);
		}

		@Override
		public void onUserDetail() {
			Intent intent = new Intent(hostContext, UserDetailActivity.class);
			intent.putExtra("userId", video.getUserId());
			hostActivity.startActivity(intent);
		}

		@Override
		public void onStatusUser() {
			Intent intent = new Intent(hostContext, UserDetailActivity.class);
			intent.putExtra("userId", video.getStatusUserId());
			hostActivity.startActivity(intent);
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			autoScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			autoScroll = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release a new thread is started only if none is alive. A thread paused less than
			// a second earlier is still sleeping, and it carries on once the flag is set back.
			if (!autoScroll && (scrollThread == null || !scrollThread.isAlive())) {
				scrollThread = new AutoScrollThread();
				scrollThread.start();
			}
			autoScroll = true;
			break;
		}
		return false;
	}
	
	@Override
	public void scrollToTop() {
		super.scrollToTop();
		// Position 0 is the header, so this shows the top pager again.
		listView.setSelection(0);
	}
	
	/**
	 * Builds the more-actions menu for actionState.settingVideo, which must have been set by the
	 * caller just before.
	 */
	private void showMoreMenu() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		// The first entry offers fav or unfav depending on the video's current state; both codes
		// go to the same favorite call below.
		if (actionState.settingVideo.getFaved()) {
			items.add(new MenuItem("unfav", MyApplication.getAppString(R.string.cancel_collection)));
		} else {
			items.add(new MenuItem("fav", MyApplication.getAppString(R.string.collection)));
		}
		items.add(new MenuItem("downloadmaterial", MyApplication.getAppString(R.string.download_material)));
		// The report entry is drawn in opaque red, given as an ARGB color.
		items.add(new MenuItem("report", MyApplication.getAppString(R.string.report), 0xffff0000));
		ActionMenu menu = new ActionMenu(hostContext, items);
		menu.setOnMenuItemClickListener(new ActionMenu.OnMenuItemClickListener() {
			
			@Override
			public void onClick(String itemCode, int itemIndex) {
				if (itemCode.equals("report")) {
					videoActionHandler.report(actionState.settingVideo.getIdInServer());
				} else if (itemCode.equals("fav") || itemCode.equals("unfav")) {
					videoActionHandler.favorite(actionState.settingVideo, actionState.settingVideo.getCatId());
				} else if (itemCode.equals("downloadmaterial")) {
					videoActionHandler.downloadMaterial((Video)actionState.settingVideo);
				}
			}
			
		});
		menu.show();
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(hostContext, LoginActivity.class);
		// Request code 1002 is checked again in onActivityResult.
		hostActivity.startActivityForResult(intent, 1002);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login runs onLoginSuccess first, and then every result is passed on to the
		// action handler along with actionState.
		if(requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			onLoginSuccess();
		}
		videoActionHandler.onActivityResult(requestCode, resultCode, data, actionState);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Forces a reload past the cache, shows no progress and runs no callback.
		loadData(null, true, false);// 刷新调用的是此处
	}
}
