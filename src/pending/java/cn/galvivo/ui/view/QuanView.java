/*
 * Shows a pull-to-refresh list of social feed items, where each entry is a video or album, a post
 * bar, a photo status or a shared web page, with ad rows mixed in. loadData runs the subclass's
 * fetchItems on a background task, replaces items and redraws FeedAdapter. Scrolling near the end
 * pages further results in through fetchByCategory. SubGridAdapter and CommentAdapter render the
 * media cells and comments inside each row. Comment, like and video actions record the touched
 * feed in pendingTarget, and onResume refetches that one feed so its counts and comments stay
 * current after returning from another screen.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.callback.Callback;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.Feed;
import cn.galvivo.bean.MenuItem2;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.RequestParams;
import cn.galvivo.consts.TargetType;
import cn.galvivo.handler.AlbumOpener;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.ad.AdController;
import cn.galvivo.ui.activity.AgreementActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.NewShareActivity;
import cn.galvivo.ui.activity.PMessageDetailActivity;
import cn.galvivo.ui.activity.PhotoDisplayActivity;
import cn.galvivo.ui.activity.SqureMaterialDetailActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.ui.activity.handler.listitem.CommentLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.GroupLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.SlideLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.UserClickSpan;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.ActivityResultHandler;
import cn.galvivo.ui.activity.hanlder.CommentActionHandler;
import cn.galvivo.ui.activity.hanlder.StatusOptionHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import com.baidu.mobstat.StatService;
import com.umeng.share.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class QuanView extends SquareItemView {

	/**
	 * Selects what SubGridAdapter's count, item, cell layout and click action are for its current
	 * feed; one mode is active per adapter at a time.
	 */
	private enum SUB_GRID_TYPE {
		slide, post, status_scene, status_photo, status_video, outShare
	};

	protected RelativeLayout rootView;
	protected BlankView blankView;
	private VerticalPullToRefreshView refreshView;
	protected FeedAdapter feedAdapter;
	/**
	 * Replaced wholesale by each loadData and appended to by loadMore; FeedAdapter reads it
	 * directly for its count and rows.
	 */
	protected List<Feed> items;
	private SlideListView listView;
	private View loginTipView;
	private View loginButton;
	protected ActivityResultHandler resultHandler;
	/**
	 * Receives the clicked slide on a share tap and is handed to resultHandler with every activity
	 * result.
	 */
	private RequestParams shareParams;
	protected StatusOptionHandler statusOptionHandler;
	/**
	 * Status whose materials were last saved; it is passed to handleCommentResult on each activity
	 * result.
	 */
	private Statuse selectedStatus;
	/**
	 * Feed to refetch on the next onResume; set by comment, comment-link and more-comments taps
	 * and copied from pendingVideoTarget on result 1015.
	 */
	private Feed pendingTarget;
	/**
	 * Feed whose video was opened for result 1015; it only becomes pendingTarget when that
	 * activity returns RESULT_OK.
	 */
	private Feed pendingVideoTarget;
	private AdController adController;
	/**
	 * Passed as the category id to videos opened from the grid and to shareVideo.
	 */
	protected String category = "friends";
	protected CommentActionHandler commentHandler;
	/**
	 * Forwarded to toggleLike with every like tap.
	 */
	protected String categoryId;
	protected int pageSize = 20;

	public QuanView(Context context) {
		super(context);
	}

	public QuanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hook run after each finished load in which the user is logged in.
	 */
	protected void onLoggedIn() {

	}

	/**
	 * Inflates the feed layout into this view and wires the adapter as both list adapter and
	 * header-refresh listener. Footer refresh is off because paging is driven from getFeedItem.
	 * initHeader runs last, so subclasses can rely on the list and adapter already existing.
	 */
	@Override
	protected void initView(Context context) {
		super.initView(context);

		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_square_feeds, this, true);

		items = new ArrayList<Feed>();
		shareParams = new RequestParams();

		loginTipView = rootView.findViewById(R.id.noLoginReminder);
		loginButton = rootView.findViewById(R.id.login);

		blankView = (BlankView) rootView.findViewById(R.id.blankView);
		refreshView = (VerticalPullToRefreshView) rootView
				.findViewById(R.id.refreshView);

		listView = (SlideListView) rootView.findViewById(R.id.feedList);
		feedAdapter = new FeedAdapter();
		refreshView.setHeaderRefreshEnabled(true);
		refreshView.setFooterRefreshEnabled(false);
		refreshView.setOnHeaderRefreshListener(feedAdapter);
		listView.setAdapter(feedAdapter);
		adController = new AdController(context, rootView);
		listView.setOnScrollListener(adController);

		initHeader();
	}

	/**
	 * Fetches the first page off the main thread and swaps it into items. When silent is false, a
	 * progress dialog covers the fetch. The login tip and callback are handled only after the
	 * adapter has been notified, so a caller such as onHeaderRefresh ends its animation with the
	 * new rows in place.
	 */
	@Override
	public void loadData(final Callback callback, final boolean refresh,
			final boolean silent) {
		super.loadData(callback, refresh, silent);
		new AsyncTask<String, Void, Integer>() {
			private Dialog progressDialog;
			private List<Feed> result;

			@Override
			protected void onPreExecute() {
				if (!silent) {
					progressDialog = AppUtil.getProgressDialog(getActivity(),
							context.getString(R.string.loading));
					AppUtil.safeShow(progressDialog);
				}
			}

			@Override
			protected Integer doInBackground(String... params) {
				// fetchItems runs on a background thread, so implementations must not touch views.
				result = fetchItems(refresh);
				return 1;
			}

			@Override
			protected void onPostExecute(Integer code) {
				super.onPostExecute(code);
				AppUtil.safeDismiss(progressDialog);
				// doInBackground returns 1 in every case, so each completed load marks dataLoaded
				// and calls onDataLoaded.
				if (code == 1) {
					dataLoaded = true;
					onDataLoaded();
				} else if (code == 0) {
					dataLoaded = true;
				}
				// The list reference is replaced rather than merged, so rows appended by loadMore
				// are dropped on every reload.
				items = result;
				feedAdapter.notifyDataSetChanged();

				// A logged-out user sees the login tip, whose button starts LoginActivity for
				// request 1002; a logged-in user gets the tip hidden and the onLoggedIn hook.
				if (!LoginChecker.isLoggedIn()) {
					loginTipView.setVisibility(View.VISIBLE);
					loginButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openLogin();
						}
					});
				} else {
					loginTipView.setVisibility(View.GONE);
					onLoggedIn();
				}

				if (callback != null)
					callback.onCallback();
			}
		}.execute();
	}

	protected void onDataLoaded() {

	}

	/**
	 * adController is created in initView, so the null checks here and in onResume cover a pause
	 * or resume before that.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adController != null) {
			adController.onPause();
		}
	}

	/**
	 * Results go to the hosting fragment when there is one, so its onActivityResult receives them;
	 * otherwise context is cast to Activity, which throws ClassCastException for any other
	 * context.
	 */
	private void launchForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * After returning from a comment, like list or video screen, the feed in pendingTarget is
	 * refreshed for the video, album and photos types only. pendingTarget is cleared after the
	 * redraw, so a second resume does not refetch it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pendingTarget != null) {
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					LoginChecker.refreshFeed(
							pendingTarget,
							new TargetType[] { TargetType.video,
									TargetType.album, TargetType.photos });
					return true;
				}

				@Override
				protected void onPostExecute(Boolean done) {
					pendingTarget = null;
					feedAdapter.notifyDataSetChanged();
				}
			}.execute();
		}

		if (adController != null) {
			adController.onResume();
		}
	}

	/**
	 * Request 1002 is the login started by openLogin; 1015 is the video player opened by
	 * SubGridAdapter.onItemClick; 1028, 1615 and 1619 all reload the list with a dialog and scroll
	 * to the top. Whatever the code, the result is also passed to resultHandler and
	 * statusOptionHandler afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			openLogin2();
			loginTipView.setVisibility(View.GONE);
		} else if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
			loadData(null, true, false);
			listView.setSelection(0);
		} else if (requestCode == 1615 && resultCode == Activity.RESULT_OK) {
			loadData(null, true, false);
			listView.setSelection(0);
		} else if (requestCode == 1619 && resultCode == Activity.RESULT_OK) {
			loadData(null, true, false);
			listView.setSelection(0);
		} else if (requestCode == 1015 && resultCode == Activity.RESULT_OK) {
			if (pendingVideoTarget != null) {
				pendingTarget = pendingVideoTarget;
			}
		}

		resultHandler.onActivityResult(requestCode, resultCode, data, shareParams);
		statusOptionHandler.handleCommentResult(requestCode, resultCode, data,
				selectedStatus);
	}

	private void openLogin() {
		launchForResult(new Intent(context, LoginActivity.class), 1002);
	}

	/**
	 * Called at the end of initView, once rootView, the list and the adapter are set up.
	 */
	protected abstract void initHeader();

	/**
	 * Called on a background thread by loadData; the returned list becomes items as it is.
	 */
	protected abstract List<Feed> fetchItems(boolean refresh);

	/**
	 * Receives the cursor of the last loaded feed and returns the page after it, on a background
	 * thread.
	 */
	protected abstract List<Feed> fetchByCategory(String string);

	/**
	 * Used for the progress dialog, link spans, album opening and statistics events.
	 */
	protected abstract Activity getActivity();

	/**
	 * Serves rows for the feed list and handles pull-down refresh; ad rows are built by
	 * AdController, every other row by the FeedHolder path in getView.
	 */
	class FeedAdapter extends BaseAdapter implements
			PullToRefreshView.HeaderRefreshListener {
		/**
		 * Positions that have already triggered loadMore, so repeated getFeedItem calls for the
		 * same row do not start more loads; cleared only on header refresh.
		 */
		private Set<Integer> loadedPositions = new HashSet<Integer>();
		/**
		 * Set while a loadMore task is in flight and cleared in its onPostExecute on the main
		 * thread, which keeps pages from being requested twice.
		 */
		private boolean loading = false;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getFeedItem(position);
		}

		/**
		 * Getting the row ten from the end starts the next page once. With 20 items, position 10
		 * triggers it; after 20 more arrive, position 30 does. A list shorter than ten never
		 * reaches a matching position, so it does not page. getItemViewType and getView both call
		 * this, which is why loadedPositions is needed.
		 */
		public Feed getFeedItem(int position) {
			// loadMore if need
			if (!loadedPositions.contains(position)
					&& position == getCount() - 10) {
				loadedPositions.add(position);
				loadMore();
			}
			return items.get(position);
		}

		/**
		 * Type 0 is a normal feed row and types 1 to 3 are the ad kinds below; ListView recycles a
		 * convertView only within its own type, so feed holders and ad views never get mixed.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {

			if (getFeedItem(position).getTargetType()
					.equals(TargetType.ad_motv.toString())) {
				return 1;
			} else if (getFeedItem(position).getTargetType().equals(
					TargetType.ad_image.toString())) {
				return 2;
			} else if (getFeedItem(position).getTargetType().equals(
					TargetType.ad_video.toString())) {
				return 3;
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ad rows return AdController's view directly. Feed rows reuse a FeedHolder stored under
		 * tag_first, then rebind every visible part from the feed: author, header text, grid
		 * cells, action buttons, message, like names and comments.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Feed feed = getFeedItem(position);

			if (getItemViewType(position) == 1) {
				convertView = adController.getMotvAdView(position, convertView, parent);
			} else if (getItemViewType(position) == 2
					|| getItemViewType(position) == 3) {
				convertView = adController.getAdView(position, convertView, parent,
						(Advertisement) feed.getTarget());
			} else {
				final FeedHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.show_square_feed_item, parent, false);
					holder = new FeedHolder();
					holder.avatar = (HeadIconView) convertView
							.findViewById(R.id.head);
					holder.nameView = (TextView) convertView
							.findViewById(R.id.nickname);
					holder.gridView = (GridView) convertView
							.findViewById(R.id.grid);
					holder.gridAdapter = new SubGridAdapter();
					holder.gridView.setAdapter(holder.gridAdapter);
					holder.gridView.setOnItemClickListener(holder.gridAdapter);
					holder.timeView = (TextView) convertView
							.findViewById(R.id.time);

					holder.tagsRow = convertView.findViewById(R.id.tagsRow);
					holder.tagsView = (TextView) convertView
							.findViewById(R.id.tags);
					holder.commentList = (ListView) convertView
							.findViewById(R.id.comments);

					holder.moreCommentsRow = convertView
							.findViewById(R.id.moreCommentsRow);
					holder.moreCommentsView = (TextView) convertView
							.findViewById(R.id.moreCommentsView);

					// The comment adapter is created with the first feed this row shows; later
					// binds switch it through setTarget only when the new feed has comments.
					holder.commentAdapter = new CommentAdapter(feed);
					holder.commentList.setAdapter(holder.commentAdapter);

					holder.likeButton = convertView.findViewById(R.id.like);
					holder.commentButton = convertView
							.findViewById(R.id.comment);
					holder.replyButton = convertView.findViewById(R.id.reply);
					holder.favButton = convertView.findViewById(R.id.save);
					holder.postButton = convertView.findViewById(R.id.post);
					holder.moreButton = convertView.findViewById(R.id.more);
					holder.headerTextView = (TextView) convertView
							.findViewById(R.id.headerTextView);
					holder.messageView = (TextView) convertView
							.findViewById(R.id.message);
					convertView.setTag(R.id.tag_first, holder);
				} else {
					holder = (FeedHolder) convertView.getTag(R.id.tag_first);
				}

				// Recorded so a tap on a slide cell can mark this feed for refresh.
				holder.gridAdapter.setTarget(feed);

				holder.avatar.setUser(feed.getUser().getIdInServer(), feed.getUser().getIcon(),
						feed.getUser().getVip());
				holder.nameView.setText(feed.getUser().getName());

				// header text: group, action, target user, type and target name
				Integer toUserId = null;
				// The header text is the concatenation of these seven parts in order; each stays
				// empty when it does not apply, so the span offsets below can add their lengths
				// without special cases.
				String groupLabel = "";
				String groupName = "";
				String actionType = "";
				String toUser = "";
				String giveLabel = "";
				String typeLabel = "";
				String targetName = "";

				if (feed.getGroup() != null) {
					groupLabel = QuanView.this.getResources().getString(2131231945);
					groupName = "<" + feed.getGroup().getName() + ">";
				}

				actionType = getActionLabel(feed.getAction());

				typeLabel = getTypeLabel(feed);

				holder.timeView
						.setText(TimeFormatter.getMySringTime(feed.getCreatedAt()));

				// Video and album feeds show one large cell and the like, comment and reply
				// buttons. The target user and the give label are added only when the person
				// acting is not the slide's owner.
				if (feed.getTargetType().equals(TargetType.video.toString())
						|| feed.getTargetType().equals(TargetType.album.toString())) {
					Slide slide = (Slide) feed.getTarget();
					holder.headerTextView.setVisibility(View.VISIBLE);
					if (!feed.getUser().getIdInServer().equals(slide.getUserId())) {
						toUser = "@" + slide.getUserName();
						toUserId = slide.getUserId();
						giveLabel = QuanView.this.getResources().getString(
								R.string.action_give_the);
					}

					if (ListUtil.isNotBlank(slide.getName())) {
						targetName = "<" + slide.getName() + ">";
					}

					holder.gridView.setNumColumns(1);
					holder.gridAdapter.setSlide(slide);
					bindActions(holder, true, true, true, false, false,
							new FeedClickListener(feed, slide));
					holder.likeButton.setSelected(feed.isLiked());
				} else if (feed.getTargetType().equals(TargetType.post.toString())) {
					PostBar postBar = (PostBar) feed.getTarget();
					holder.headerTextView.setVisibility(View.VISIBLE);

					targetName = "<" + postBar.getName() + ">";
					holder.gridView.setNumColumns(1);
					holder.gridAdapter.setPostBar(postBar);
					bindActions(holder, false, false, false, false, true,
							new FeedClickListener(feed, postBar));
					holder.postButton.setSelected(postBar.getFollowed());
				} else if (feed.getTargetType().equals(TargetType.photos.toString())) {
					Statuse status = (Statuse) feed.getTarget();
					holder.headerTextView.setVisibility(View.VISIBLE);
					FeedClickListener clickListener = new FeedClickListener(
							feed, status);
					holder.gridView.setNumColumns(4);
					bindActions(holder, true, true, false, false, false,
							clickListener);
					holder.gridAdapter.setStatus(status);
					holder.likeButton.setSelected(feed.isLiked());
				} else if (feed.getTargetType().equals(TargetType.web.toString())) {
					OutShare share = (OutShare) feed.getTarget();
					if (!feed.getUser().getIdInServer()
							.equals(share.getUser().getIdInServer())) {
						toUser = "@" + share.getUser().getName();
						toUserId = share.getUser().getUserId();
						giveLabel = QuanView.this.getResources().getString(
								R.string.action_give_the);
						holder.headerTextView.setVisibility(View.VISIBLE);
					} else {
						holder.headerTextView.setVisibility(View.GONE);
					}

					holder.gridView.setNumColumns(1);
					bindActions(holder, true, true, true, false, false,
							new FeedClickListener(feed, share));
					holder.gridAdapter.setShare(share);
					holder.likeButton.setSelected(feed.isLiked());
				}

				String message = feed.getMessage();
				if (ListUtil.isNotBlank(message)) {
					holder.messageView.setVisibility(View.VISIBLE);
					holder.messageView.setText(message);
				} else {
					holder.messageView.setVisibility(View.GONE);
				}

				// Spans are placed by walking the concatenated parts. With no group, a 2-char
				// action, toUser "@Bo", a 2-char give label, a 2-char type label and target "<X>",
				// the user span covers 2 to 5 and the target span covers 9 to 12, the end of the
				// 12-char text.
				if (holder.headerTextView.getVisibility() == View.VISIBLE) {
					SpannableString labelSpannable = new SpannableString(
							groupLabel + groupName + actionType + toUser
									+ giveLabel + typeLabel + targetName);

					int start = groupLabel.length();
					int end;

					if (ListUtil.isNotBlank(groupLabel)) {
						end = start + groupName.length();
						labelSpannable
								.setSpan(
										new GroupLinkSpan(getActivity(), feed
												.getGroup().getIdInServer()), start,
										end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						end = start;
					}

					// The action label takes no span, so start moves past it.
					start = end + actionType.length();

					if (ListUtil.isNotBlank(toUser)) {
						end = start + toUser.length();
						labelSpannable.setSpan(new UserClickSpan(
								getActivity(), toUserId, "#61709f"), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						end = start;
					}

					// When toUser is blank, giveLabel is blank too, so start stays at the end of
					// the action text.
					start = end + giveLabel.length();

					// The target name is linked only for slides, which open the slide, and post
					// bars, which open the group; other types keep their name as plain text.
					if (ListUtil.isNotBlank(targetName)) {
						start += typeLabel.length();
						end = start + targetName.length();
						if (feed.getTargetType().equals(TargetType.video.toString())
								|| feed.getTargetType().equals(TargetType.album.toString())) {
							Slide slide = (Slide) feed.getTarget();
							labelSpannable.setSpan(
									new SlideLinkSpan(getActivity(), slide
											.getIdInServer()), start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else if (feed.getTargetType().equals(
								TargetType.post.toString())) {
							PostBar postBar = (PostBar) feed.getTarget();
							labelSpannable
									.setSpan(
											new GroupLinkSpan(getActivity(),
													postBar.getIdInServer()),
											start, end,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					holder.headerTextView.setText(labelSpannable);
					holder.headerTextView.setMovementMethod(LinkMovementMethod
							.getInstance());
				}

				// Like names are joined with two leading spaces and a trailing comma each, then
				// the final comma is cut. For "Ann" and "Bo" the text is "  Ann,  Bo", with spans
				// at 2 to 5 and 8 to 10.
				if (ListUtil.isNotEmpty(feed.getLikeUsers())) {
					holder.tagsRow.setVisibility(View.VISIBLE);
					String fakeTags = "";
					for (User user : feed.getLikeUsers()) {
						fakeTags += "  " + user.getName() + ",";
					}
					fakeTags = fakeTags.substring(0, fakeTags.length() - 1);
					SpannableString linkLabel = new SpannableString(fakeTags);

					int start = 2;
					int end = 0;
					for (User user : feed.getLikeUsers()) {
						end = start + user.getName().length();
						linkLabel.setSpan(
								new UserClickSpan(getActivity(), user
										.getIdInServer(), "#61709f"), start,
								end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Skips the comma and the two spaces that precede the next name.
						start = end + 3;
					}

					holder.tagsView.setText(linkLabel);
					holder.tagsView.setMovementMethod(LinkMovementMethod
							.getInstance());

					// More than three likes shows the row that opens the full like list through
					// showLikes.
					if (feed.getLikeCount() > 3) {
						holder.moreCommentsRow.setVisibility(View.VISIBLE);
					} else {
						holder.moreCommentsRow.setVisibility(View.GONE);
					}
				} else {
					holder.tagsRow.setVisibility(View.GONE);
				}

				if (ListUtil.isNotEmpty(feed.getComments())) {
					holder.commentList.setVisibility(View.VISIBLE);
					holder.commentAdapter.setTarget(feed);
					// The string's {count} placeholder takes the total comment count, and the link
					// is shown only above three comments.
					if (feed.getCommentCount() > 3) {
						holder.moreCommentsView.setVisibility(View.VISIBLE);
						String more = context.getString(R.string.more_comment)
								.replace("{count}", feed.getCommentCount().toString());
						holder.moreCommentsView.setText(more);
					} else {
						holder.moreCommentsView.setVisibility(View.GONE);
					}
				} else {
					holder.commentList.setVisibility(View.GONE);
					holder.moreCommentsView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Maps the feed action to its label; an unknown action gives an empty string, so the
		 * header just omits it. A null action throws NullPointerException in the string switch.
		 */
		private String getActionLabel(String feedActon) {
			String actionLabel = "";
			switch (feedActon) {
			case "like":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_like);
				break;

			case "create":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_create);
				break;
			case "join":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_join);
				break;
			case "fav":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_fav);
				break;

			case "publish":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_publish);
				break;

			case "reference":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_reference);
				break;
			case "forward":
				actionLabel = QuanView.this.getResources().getString(
						R.string.action_forward);
				break;
			}
			return actionLabel;
		}

		/**
		 * Video and album both use the video label; any other target type gives an empty string.
		 */
		private String getTypeLabel(Feed feed) {
			String actionType = feed.getTargetType();
			String typeLabel = "";

			if (actionType.equals(TargetType.video.toString())) {
				typeLabel = QuanView.this.getResources().getString(
						R.string.action_video);
			} else if (actionType.equals(TargetType.album.toString())) {
				typeLabel = QuanView.this.getResources().getString(
						R.string.action_video);
			} else if (actionType.equals(TargetType.post.toString())) {
				typeLabel = QuanView.this.getResources().getString(
						R.string.action_place);
			} else if (actionType.equals(TargetType.photos.toString())) {
				typeLabel = QuanView.this.getResources().getString(
						R.string.action_photo);
			} else if (actionType.equals(TargetType.web.toString())) {
				typeLabel = QuanView.this.getResources().getString(
						R.string.action_work);
			}
			return typeLabel;
		}

		/**
		 * Shows or hides the five action buttons and points all eight clickable views at the same
		 * listener, which tells them apart by view id. Every call in this file passes fav as
		 * false.
		 */
		private void bindActions(FeedHolder holder, boolean like,
				boolean comment, boolean reply, boolean fav, boolean post,
				FeedClickListener listener) {
			holder.likeButton.setVisibility(like ? View.VISIBLE : View.GONE);
			holder.commentButton.setVisibility(comment ? View.VISIBLE
					: View.GONE);
			holder.replyButton.setVisibility(reply ? View.VISIBLE : View.GONE);
			holder.favButton.setVisibility(fav ? View.VISIBLE : View.GONE);
			holder.postButton.setVisibility(post ? View.VISIBLE : View.GONE);

			holder.likeButton.setOnClickListener(listener);
			holder.commentButton.setOnClickListener(listener);
			holder.replyButton.setOnClickListener(listener);
			holder.favButton.setOnClickListener(listener);
			holder.postButton.setOnClickListener(listener);
			holder.moreButton.setOnClickListener(listener);
			holder.moreCommentsRow.setOnClickListener(listener);
			holder.moreCommentsView.setOnClickListener(listener);
		}

		public class FeedHolder {
			public HeadIconView avatar;
			public TextView nameView;
			public GridView gridView;
			public SubGridAdapter gridAdapter;
			public TextView timeView;
			public View tagsRow;
			public TextView tagsView;
			public ListView commentList;
			public View moreCommentsRow;
			public TextView moreCommentsView;
			public CommentAdapter commentAdapter;
			public View likeButton;
			public View commentButton;
			public View replyButton;
			public View favButton;
			public View postButton;
			public View moreButton;
			public TextView headerTextView;
			public TextView messageView;
		}

		/**
		 * Requests the page after the last loaded feed, using its cursor, and appends it. An empty
		 * list or a null last item makes the task return -1, which only resets loading. An empty
		 * page changes nothing.
		 */
		public void loadMore() {
			if (loading)
				return;
			loading = true;
			new AsyncTask<String, Void, Integer>() {
				private List<Feed> moreItems;

				@Override
				protected Integer doInBackground(String... params) {
					if (ListUtil.isEmpty(items)) {
						return -1;
					}

					Feed lastFeeditem = items.get(items.size() - 1);
					if (lastFeeditem == null) {
						return -1;
					}

					moreItems = fetchByCategory(lastFeeditem.getCursor());
					return 1;
				}

				@Override
				protected void onPostExecute(Integer code) {
					// loading is reset before the result is checked, so a failed or empty page
					// still allows the next trigger.
					loading = false;
					if (code == 1 && ListUtil.isNotEmpty(moreItems)) {
						items.addAll(moreItems);
						FeedAdapter.this.notifyDataSetChanged();
					}
					refreshView.onFooterRefreshComplete();
				}
			}.execute();
		}

		/**
		 * Clearing loadedPositions lets paging thresholds fire again for the fresh list. The
		 * reload is silent, and the callback ends the header animation after the new rows are
		 * shown.
		 */
		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			loadedPositions.clear();
			loadData(new Callback() {
				@Override
				public void onCallback(Object... result) {
					view.onHeaderRefreshComplete();
				}
			}, true, true);
		}

		/**
		 * Built anew on every bind. Each constructor fills only the target object for its feed
		 * type, leaving the rest null, so branches such as reply check which one is set.
		 */
		public class FeedClickListener implements OnClickListener {
			private User author;
			private Slide slide;
			private PostBar postBar;
			private Statuse statuse;
			private OutShare share;
			private Feed target;

			public FeedClickListener(Feed target, Slide slide) {
				this.target = target;
				this.author = target.getUser();
				this.slide = slide;
			}

			public FeedClickListener(Feed target, PostBar postBar) {
				this.target = target;
				this.author = target.getUser();
				this.postBar = postBar;
			}

			public FeedClickListener(Feed target, Statuse status) {
				this.target = target;
				this.author = target.getUser();
				this.statuse = status;
			}

			public FeedClickListener(Feed target, OutShare share) {
				this.target = target;
				this.author = target.getUser();
				this.share = share;
			}

			@Override
			public void onClick(View v) {
				// After the like request, the local like list is updated to match target.isLiked()
				// and the row is redrawn, with no refetch.
				if (v.getId() == R.id.like) {
					commentHandler.toggleLike(target, new Callback() {

						@Override
						public void onCallback(Object... result) {
							updateLikeList(target.isLiked());
							feedAdapter.notifyDataSetChanged();
						}
					}, categoryId);
				} else if (v.getId() == R.id.comment) {
					// Marks the feed so onResume refetches it and the new comment shows up on
					// return.
					commentHandler.showCommentInput(target.getCommentTarget(), null);
					pendingTarget = target;
				} else if (v.getId() == R.id.moreCommentsRow) {
					commentHandler.showLikes(target.getCommentTarget());
				} else if (v.getId() == R.id.moreCommentsView) {
					commentHandler.showComments(target.getCommentTarget());
					pendingTarget = target;
				} else if (v.getId() == R.id.share) {
					// A Video is shared through resultHandler; any other slide is cast to Album
					// and opened.
					shareParams.slide = slide;
					if (slide instanceof Video) {
						resultHandler.shareVideo((BaseActivity) context, (Video) slide,
								category);
					} else {
						new AlbumOpener(getActivity()).open((Album) slide);
					}
				} else if (v.getId() == R.id.reply) {
					// Slides are tagged with the "quan" category and place. A photo status sends
					// the first entry of its video list, and a web share sends the share with the
					// WEB flag.
					StatService.onEvent(getActivity(), "colorv_reply", "");
					Intent intent = new Intent(context, NewShareActivity.class);
					if (slide != null) {
						slide.setCatId("quan");
						intent.putExtra("data", slide);
						intent.putExtra("place", "quan");
					} else if (statuse != null) {
						intent.putExtra("data", (Serializable) statuse.getVideos().get(0));
					} else if (share != null) {
						intent.putExtra("data", share);
						intent.putExtra("WEB", true);
					}
					context.startActivity(intent);
				} else if (v.getId() == R.id.save) {
					selectedStatus = statuse;
					statusOptionHandler.saveMaterials(statuse);
				} else if (v.getId() == R.id.post) {
					ActivityDispatchManager.INS.startPostActivity(context, postBar,
							0);
				} else if (v.getId() == R.id.userIcon) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("userId", author.getIdInServer());
					context.startActivity(intent);
				} else if (v.getId() == R.id.more) {
					List<MenuItem2> options = new ArrayList<MenuItem2>();
					// The author of the feed may delete it; anyone else gets private message and
					// block.
					if (target.getUser().getIdInServer().equals(LoginChecker.getUserId())) {
						options.add(new MenuItem2("delete", MyApplication
								.getResString(R.string.btn_delete)));
					} else {
						options.add(new MenuItem2("private_message", MyApplication
								.getResString(R.string.private_message)));
						options.add(new MenuItem2("quan_block", MyApplication
								.getResString(R.string.quan_block)));
					}
					OptionsDialog optionsDialog = new OptionsDialog(context, options);
					optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {

						@Override
						public void onClick(String key, int position) {
							if (key.equals("delete")) {
								commentHandler.delete(target, new Callback() {
									@Override
									public void onCallback(Object... o) {
										// Removal is local and happens only after the delete
										// callback; the list is not refetched.
										items.remove(target);
										feedAdapter.notifyDataSetChanged();
									}
								});
							} else if (key.equals("private_message")) {
								StatService.onEvent(getActivity(),
										"colorv_private_message", "");
								Intent intent = new Intent(context,
										PMessageDetailActivity.class);
								intent.putExtra("form_Id", author.getIdInServer());
								intent.putExtra("user", author);
								context.startActivity(intent);
							} else if (key.equals("quan_block")) {
								// Blocking reloads the whole feed with a dialog.
								commentHandler.block(target, new Callback() {

									@Override
									public void onCallback(Object... o) {
										loadData(null, true, false);
									}
								});
							}
						}
					});
					optionsDialog.show();
				}
			}

			/**
			 * Keeps the current user in the like list at most once: after a like, the user is
			 * inserted at the front unless their server id is already listed; after an unlike, the
			 * first matching entry is removed.
			 */
			private void updateLikeList(Boolean isLiked) {
				if (isLiked) {
					User found = null;
					for (User user : target.getLikeUsers()) {
						if (user.getIdInServer().equals(LoginChecker.getUserId())) {
							found = user;
							break;
						}
					}

					if (found == null) {
						target.getLikeUsers().add(0, LoginChecker.getUser());
					}
				} else {
					User found = null;
					for (User user : target.getLikeUsers()) {
						if (user.getIdInServer().equals(LoginChecker.getUserId())) {
							found = user;
							break;
						}
					}

					if (found != null) {
						target.getLikeUsers().remove(found);
					}
				}
			}
		}
	}

	/**
	 * Lists the comments already attached to a feed; each comment text is a link that opens
	 * comment input aimed at the feed's comment target.
	 */
	public class CommentAdapter extends BaseAdapter {
		private Feed target;
		/**
		 * Starts empty so getCount is 0 until setTarget supplies the feed's own list.
		 */
		private List<Comment> comments = new ArrayList<Comment>();

		@Override
		public Object getItem(int position) {
			return getComment(position);
		}

		public CommentAdapter(Feed status) {
			target = status;
		}

		/**
		 * Takes the feed's comment list by reference and redraws, so later changes to that list
		 * show up on the next redraw.
		 */
		public void setTarget(Feed feed) {
			target = feed;
			comments = feed.getComments();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		public Comment getComment(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Comment comment = getComment(position);
			final CommentHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.feed_comment_item, parent, false);
				holder = new CommentHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.replyView = convertView.findViewById(R.id.commentIcon);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}

			// The whole row replies to the comment, while the name view opens the author's
			// profile; both use CommentClickListener, which tells them apart by view id.
			convertView.setOnClickListener(new CommentClickListener(comment));

			holder.nameView.setText(comment.getUserName());
			holder.nameView.setOnClickListener(new CommentClickListener(
					comment));

			SpannableString content;
			int start, end;
			// The offsets assume the reply label resource is two characters long. The user span
			// starts at 2 and ends at the name length plus 2, and the comment link starts after
			// the colon.
			if (comment.getReplyId() != null) {
				holder.replyView.setVisibility(View.GONE);
				String replyText = MyApplication.getResString(R.string.reply)
						+ comment.getReplyName() + "\uff1a" + comment.getContent();
				content = new SpannableString(replyText);
				// For reply label "XX", reply name "Bo" and content "hi", the text is "XXBo：hi",
				// so the user span covers 2 to 4 and the content span covers 5 to 7.
				int nameEnd = comment.getReplyName().length() + 2;
				content.setSpan(new UserClickSpan(getActivity(), comment
						.getReplyId(), "#61709f"), 2, nameEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = nameEnd + 1;
				end = comment.getContent().length() + start;
			} else {
				holder.replyView.setVisibility(View.VISIBLE);
				content = new SpannableString(comment.getContent());
				end = comment.getContent().length();
				start = 0;
			}

			// The link's callback marks the feed so onResume refetches its comments.
			content.setSpan(new CommentLinkSpan(getActivity(), comment, target
					.getCommentTarget(), "quan", "quan_", "#444444", new Callback() {
				@Override
				public void onCallback(Object... o) {
					pendingTarget = target;
				}
			}), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.contentView.setText(content);
			holder.contentView.setMovementMethod(LinkMovementMethod
					.getInstance());

			return convertView;
		}

		public class CommentHolder {
			public TextView nameView;
			public View replyView;
			public TextView contentView;
		}

		public class CommentClickListener implements OnClickListener {
			private Comment comment;

			public CommentClickListener(Comment comment) {
				this.comment = comment;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.name) {
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.putExtra("userId", comment.getUserId());
					context.startActivity(intent);
				} else {
					commentHandler.showCommentInput(target.getCommentTarget(), comment);
					pendingTarget = target;
				}
			}
		}
	}

	/**
	 * Renders and handles taps for the media cells of one feed row. Each setter picks the mode,
	 * and that mode alone decides which field is read, so fields left from an earlier feed are
	 * ignored.
	 */
	public class SubGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Slide slide;
		private Statuse status;
		private PostBar postBar;
		private OutShare share;

		private SUB_GRID_TYPE type = SUB_GRID_TYPE.slide;
		/**
		 * Feed of the current row, recorded as pendingVideoTarget when a slide cell is tapped.
		 */
		private Feed target;

		public void setTarget(Feed feed) {
			target = feed;
		}

		public void setSlide(Slide slide) {
			this.slide = slide;
			type = SUB_GRID_TYPE.slide;
			notifyDataSetChanged();
		}

		public void setPostBar(PostBar postBar) {
			this.postBar = postBar;
			type = SUB_GRID_TYPE.post;
			notifyDataSetChanged();
		}

		public void setShare(OutShare share) {
			this.share = share;
			type = SUB_GRID_TYPE.outShare;
			notifyDataSetChanged();
		}

		public void setStatus(Statuse status) {
			this.status = status;
			// Priority is materials, then photos, then videos. If all are empty, the grid shows
			// no cells.
			if (ListUtil.isNotEmpty(status.getMaterials())) {
				type = SUB_GRID_TYPE.status_scene;
			} else if (ListUtil.isNotEmpty(status.getPhotos())) {
				type = SUB_GRID_TYPE.status_photo;
			} else if (ListUtil.isNotEmpty(status.getVideos())) {
				type = SUB_GRID_TYPE.status_video;
			} else {
				this.slide = null;
				type = SUB_GRID_TYPE.slide;
			}
			notifyDataSetChanged();
		}

		/**
		 * Slides, post bars and shares give one cell, or none when null; status lists give one
		 * cell per entry, capped at 12, so 15 photos show 12 cells.
		 */
		@Override
		public int getCount() {
			int max = 12;
			int count = 0;
			switch (type) {
			case slide:
				count = slide != null ? 1 : 0;
				break;
			case post:
				count = postBar != null ? 1 : 0;
				break;
			case status_scene:
				count = status.getMaterials().size();
				break;
			case status_photo:
				count = status.getPhotos().size();
				break;
			case status_video:
				count = status.getVideos().size();
				break;
			case outShare:
				count = share != null ? 1 : 0;
				break;
			}
			return count <= max ? count : max;
		}

		@Override
		public Object getItem(int position) {
			Object result = null;
			switch (type) {
			case slide:
				result = slide;
				break;
			case post:
				result = postBar;
				break;
			case status_scene:
				result = status.getMaterials().get(position);
				break;
			case status_photo:
				result = status.getPhotos().get(position);
				break;
			case status_video:
				result = status.getVideos().get(position);
				break;
			case outShare:
				result = share;
				break;
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One cell layout holds three panels, and showOnly keeps the panel for the current mode.
		 * loadedLogoPath skips reloading an image already bound to a recycled cell with the same
		 * path.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			SubGridHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.show_square_feed_item_grid_item, parent,
						false);
				holder = new SubGridHolder();
				holder.primaryView = convertView
						.findViewById(R.id.primaryPanel);
				holder.photoView = convertView.findViewById(R.id.photoPanel);
				holder.shareView=convertView.findViewById(R.id.sharePanel);
				holder.views=new ArrayList<>();
				holder.views.add(holder.primaryView);
				holder.views.add(holder.photoView);
				holder.views.add(holder.shareView);
				
				holder.primaryImage = (ImageView) convertView
						.findViewById(R.id.primaryImage);
				holder.photoImage = (ImageView) convertView
						.findViewById(R.id.photoImage);
				holder.shareImage=(ImageView) convertView
						.findViewById(R.id.shareImage);
				holder.titleView=(TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (SubGridHolder) convertView.getTag();
			}

			switch (type) {
			case slide:
				String path = slide.getLogoPath();
				String tag = slide.getLogoEtag();
				showOnly(holder.views, holder.primaryView);
				if (!path.equals(holder.loadedLogoPath)) {
					holder.loadedLogoPath = path;
					ImageLoader2.loadLogo(holder.primaryImage, path,
							tag,
							R.drawable.default_image, true);
				}
				break;
			case post:
				path = postBar.getLogoPath();
				tag = postBar.getLogoEtag();
				showOnly(holder.views, holder.primaryView);
				if (!path.equals(holder.loadedLogoPath)) {
					holder.loadedLogoPath = path;
					ImageLoader2.loadLogo(holder.primaryImage, path,
							tag,
							R.drawable.default_image, true);
				}
				break;
			case status_scene:
				Material material = (Material) item;
				path = material.getLogoPath();
				tag = material.getLogoEtag();
				showOnly(holder.views, holder.photoView);
				if (!path.equals(holder.loadedLogoPath)) {
					holder.loadedLogoPath = path;
					ImageLoader2.loadLogo(holder.photoImage, path,
							tag,
							R.drawable.default_scene, true);
				}
				break;
			case status_video:
				Video video = (Video) item;
				path = video.getLogoPath();
				tag = video.getLogoEtag();
				showOnly(holder.views, holder.primaryView);
				if (!path.equals(holder.loadedLogoPath)) {
					holder.loadedLogoPath = path;
					ImageLoader2.loadLogo(holder.primaryImage, path,
							tag,
							R.drawable.default_image, true);
				}
				break;
			case status_photo:
				Photo photo = (Photo) item;
				path = photo.getLogoPath();
				tag = photo.getLogoEtag();
				showOnly(holder.views, holder.photoView);
				if (!path.equals(holder.loadedLogoPath)) {
					holder.loadedLogoPath = path;
					ImageLoader2.loadLogo(holder.photoImage, path,
							tag,
							R.drawable.default_scene, true);
				}
				break;
			// Without an icon the image is hidden and the title gets the link color instead of the
			// body color.
			case outShare:
				path = share.getIcon();
				showOnly(holder.views, holder.shareView);
				if (ListUtil.isNotBlank(path)) {
					holder.shareImage.setVisibility(View.VISIBLE);
					holder.titleView.setTextColor(Color.parseColor("#444444"));
					if (!path.equals(holder.loadedLogoPath)) {
						holder.loadedLogoPath = path;
						ImageLoader2.loadIcon(holder.shareImage, path);
					}
				} else {
					holder.shareImage.setVisibility(View.GONE);
					holder.titleView.setTextColor(Color.parseColor("#61709f"));
				}
				// A blank title clears the previous text of a recycled cell.
				if (ListUtil.isNotBlank(share.getTitle())) {
					holder.titleView.setText(share.getTitle());
				} else {
					holder.titleView.setText("");
				}
				break;
			}

			return convertView;
		}

		/**
		 * Compares by reference, so visibleView must be one of the panels held in views.
		 */
		private void showOnly(List<View> views, View visibleView) {
			for (View view : views) {
				if (visibleView == view) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Slide cells open the player for result 1015 so the feed can be refreshed on return.
		 * Status videos open the same player with startActivity, so their feed is not marked.
		 * Photo cells pass the whole photo list with the tapped position.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (type) {
			case slide:
				Intent intent = new Intent(context,
						VideoPlayWithCommentActivity.class);
				pendingVideoTarget = target;
				slide.setCatId(category);
				intent.putExtra("video", slide);
				launchForResult(intent, 1015);
				break;
			case post:
				ActivityDispatchManager.INS.startPostActivity(context, postBar,
						0);
				break;
			case status_scene:
				intent = new Intent(context, SqureMaterialDetailActivity.class);
				intent.putExtra("material",
						(Serializable) status.getMaterials().get(position));
				context.startActivity(intent);
				break;
			case status_photo:
				intent = new Intent(context, PhotoDisplayActivity.class);
				intent.putExtra("photos",
						(ArrayList<Photo>) (status.getPhotos()));
				intent.putExtra("position", position);
				context.startActivity(intent);
				break;
			case status_video:
				intent = new Intent(context, VideoPlayWithCommentActivity.class);
				Video video = (Video) status.getVideos().get(position);
				video.setCatId(category);
				intent.putExtra("video", video);
				context.startActivity(intent);
				break;
			case outShare:
				intent=new Intent(context, AgreementActivity.class);
				intent.putExtra("title", share.getTitle());
				intent.putExtra("url", share.getUrl());
				context.startActivity(intent);
				break;
			}
		}

		/**
		 * loadedLogoPath remembers the last image path loaded into this cell, letting rebinds of
		 * the same item skip the image load.
		 */
		public class SubGridHolder {
			public View primaryView;
			public View photoView;
			public View shareView;
			public List<View> views;
			public ImageView primaryImage;
			public ImageView photoImage;
			public ImageView shareImage;
			public TextView titleView;
			public String loadedLogoPath;
		}
	}
}
