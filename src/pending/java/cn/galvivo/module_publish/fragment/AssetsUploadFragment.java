/*
 * Shows a three-column grid of photos and videos from a shared media cache and lets the user pick
 * them in order, keeping that order in a per-cacheKey MediaCache instance. loadItems waits on a
 * worker thread until the host activity reports that loading is done. It then filters the cached
 * media by mediaType and album and hands the list to MediaAdapter on the main handler.
 * MediaViewHolder taps either select a photo directly or open a preview and store
 * currentInfo/currentPosition. The preview reports back through a SelectPhotoAndVideoEvent, which
 * adds or removes that same item. Selection order lives in MediaCache.cropped, where each entry's
 * selectNum is its 1-based index; per-bucket lists are in mediaMap, and mode holds the media type
 * currently being picked.
 */
package cn.galvivo.module_publish.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.basics.BaseFragment;
import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.activity.AssetsUploadActivity;
import cn.galvivo.module_publish.activity.PhotoPreviewActivity;
import cn.galvivo.module_publish.activity.VideoPreviewActivity;
import cn.galvivo.module_publish.itemdecoration.AlbumDecoration;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.VideoDataItem;
import cn.galvivo.utilcode.util.ToastUtils;

import app.publish.media.MediaCache;

import app.util2.AppContext;
import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.LogUtils2;
import app.util2.StringUtils;

import json.JsonUtil;

import thumbnail.MediaMetaLoader;
import thumbnail.ThumbnailLoader;

import model.text.TextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import bus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class AssetsUploadFragment extends BaseFragment {

	public static String TAG = "AssetsUploadFragment";
	/**
	 * Items of this type are skipped by onBindViewHolder; loadItems itself only creates TYPE_MEDIA
	 * items.
	 */
	public static int TYPE_HEADER = 1;
	public static int TYPE_MEDIA = 2;
	/**
	 * Compared with MediaInfo.type in loadItems; "all" keeps every item, and any other value keeps
	 * only media whose type equals it.
	 */
	public String mediaType = "";
	public String albumName;
	public List<VideoDataItem> items;
	public MediaAdapter adapter;
	public RecyclerView recyclerView;
	public GridLayoutManager layoutManager;
	public TextView emptyMsgView;

	public Map<String, List<MediaInfo>> bucketMap = new HashMap<String, List<MediaInfo>>();
	public List<Object> pendingItems = new ArrayList<Object>();
	public boolean dataLoaded;
	/**
	 * Bound to the looper of the thread that creates the fragment; loadItems posts its finished
	 * list here so items and the adapter are only replaced on that thread.
	 */
	public Handler mainHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
		}
	};
	public String cacheKey;
	public int itemWidth;
	public ConstraintLayout emptyLayout;
	/**
	 * Set together with currentInfo just before a preview opens, so the SelectPhotoAndVideoEvent
	 * that comes back knows which cell to refresh.
	 */
	public int currentPosition;
	public MediaInfo currentInfo;

	/**
	 * cacheKey picks the MediaCache instance that holds this picker's selection, mode and limit.
	 */
	public static AssetsUploadFragment newInstance(String mediaType, String albumName, String cacheKey) {
		AssetsUploadFragment fragment = new AssetsUploadFragment();
		fragment.mediaType = mediaType;
		fragment.albumName = albumName;
		fragment.cacheKey = cacheKey;
		return fragment;
	}


	/**
	 * Must run before loadItems, which calls notifyDataSetChanged on the adapter created here.
	 */
	public final void initViews(View view) {
		recyclerView = view.findViewById(R.id.rv_albumTab);
		layoutManager = new GridLayoutManager(getContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MediaAdapter();
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Once scrolling stops, visible video cells that still lack a thumbnail or
				// duration are queued for loading.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取正在显示的视图的索引
					loadVisibleThumbnails();
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		recyclerView.addItemDecoration(new AlbumDecoration());
		emptyMsgView = view.findViewById(R.id.tv_empty_msg);
		emptyLayout = view.findViewById(R.id.cl_empty);
	}

	/**
	 * The list is first swapped for a new empty one and the grid redrawn, so the old album's cells
	 * disappear while loading. shownItems keeps that list's identity. If another call, for example
	 * from a TextHolder album change, swaps items again before this worker posts, the check below
	 * drops the stale result.
	 */
	public final void loadItems() {
		items = new ArrayList<VideoDataItem>();
		final List<VideoDataItem> shownItems = items;
		adapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AssetsUploadActivity activity = (AssetsUploadActivity) getActivity();

				// Polls every 200 ms on this worker thread so the main thread is not blocked while
				// the activity fills MediaCache; an interrupt is only printed and polling
				// continues.
				while (!activity.mLoadFinish) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				List<MediaInfo> medias = null;
				// An empty albumName or the literal "全部" uses the whole selectedMedia list, and
				// any other name uses its selectedMediaMap entry. A missing or empty list becomes
				// an empty one, so the loop and the empty view still run.
				if (StringUtils.isNotEmpty(albumName)) {
					if (albumName.equals("全部")) {
						medias = MediaCache.selectedMedia;
					} else if (MediaCache.selectedMediaMap != null) {
						medias = MediaCache.selectedMediaMap.get(albumName);
					}
				} else {
					medias = MediaCache.selectedMedia;
				}
				if (StringUtils.isEmptyList(medias)) {
					medias = new ArrayList<MediaInfo>();
				}
				final List<VideoDataItem> loadedItems = new ArrayList<VideoDataItem>();
				for (int i = 0; i < medias.size(); i++) {
					MediaInfo mediaInfo = medias.get(i);
					if (mediaType.equals(mediaInfo.type) || mediaType.equals("all")) {
						VideoDataItem item = new VideoDataItem();
						item.type = TYPE_MEDIA;
						// When an equal MediaInfo is already in cropped, that stored copy is shown
						// instead, so its selectNum and edited clip data carry over into the
						// reloaded grid.
						if (MediaCache.getInstance(cacheKey).cropped.contains(mediaInfo)) {
							MediaInfo tempMedia = MediaCache.getInstance(cacheKey).cropped.get(MediaCache.getInstance(cacheKey).cropped.indexOf(mediaInfo));
							item.mediaInfo = tempMedia;
						} else {
							item.mediaInfo = mediaInfo;
						}
						loadedItems.add(item);
					}
				}
				// The results are collected in a separate list on the worker thread, and handed to
				// the adapter on the handler's thread after the loop ends.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the load that matches the list currently shown may publish its
						// result.
						if (items != shownItems) {
							return;
						}
						items = loadedItems;
						dataLoaded = true;
						adapter.notifyDataSetChanged();

						// The message depends on mediaType; unknown types keep the default text
						// set just above.
						if (StringUtils.isEmptyList(items)) {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyMsgView.setText("没有内容");
							if (StringUtils.isNotEmpty(mediaType)) {
								switch (mediaType) {
									case "all":
										emptyMsgView.setText("没有内容");
										break;
									case "video":
										emptyMsgView.setText("没有视频");
										break;
									case "photo":
										emptyMsgView.setText("没有照片");
										break;
									default:
										break;
								}
							}
						} else {
							emptyLayout.setVisibility(View.GONE);
						}

					}
				});
			}
		}).start();
	}

	public final void updateActivityNextButton() {
		FragmentActivity activity = getActivity();
		if (activity instanceof AssetsUploadActivity) {
			((AssetsUploadActivity) activity).refreshNextButtonState();
		}
	}

	public ThumbnailLoader thumbnailLoader;
	public ThumbnailLoader.ThumbnailCallback thumbnailCallback;

	/**
	 * Does nothing until onBindViewHolder has lazily created thumbnailLoader. An empty grid
	 * reports -1 for both positions, so last <= first returns early.
	 */
	public final void loadVisibleThumbnails() {
		if (layoutManager == null) return;

		int first = layoutManager.findFirstVisibleItemPosition();
		int last = layoutManager.findLastVisibleItemPosition();

		if (last <= first || thumbnailLoader == null) return;

		for (int i = first; i <= last; i++) {
			MediaInfo mediaInfo = items.get(i).mediaInfo;
			if (mediaInfo == null) continue;
			if (!"video".equals(mediaInfo.type)) continue;
			if (!mediaInfo.videoAvaiable) continue;
			// Uses the same test as onBindViewHolder: a video that is available but has no
			// imagePath or no positive duration still needs loading.
			if (!StringUtils.isNotEmpty(mediaInfo.imagePath) || mediaInfo.duration <= 0) {
				thumbnailLoader.requestLoad(i);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_select, container, false);
		// Cells are square. For a 1080px screen where 4dp is 12px, (1080 - 12) / 3 gives 356px per
		// cell. This must be set before initViews, because holders read itemWidth when they are
		// created.
		itemWidth = (getResources().getDisplayMetrics().widthPixels - DisplayUtils.dp2px(4f)) / 3;
		initViews(view);
		loadItems();
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TextHolder event) {
		this.albumName = event.text;
		loadItems();
	}

	@Override
	public boolean useEventBus() {
		return true;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Selection state is shared through MediaCache, so a page that becomes visible again
		// rebinds every cell to show numbers and shadows changed elsewhere, but only after its
		// data has loaded.
		if (isVisibleToUser && dataLoaded) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SelectPhotoAndVideoEvent event) {
		if ("scrolltoTop".equals(event.getMsg())) {
			recyclerView.scrollToPosition(0);
			return;
		}
		if (event.isAdd) {
			if (currentInfo == null) {
				return;
			}
			MediaCache.getInstance(cacheKey).mode = event.type;
			// The JSON round trip makes a separate MediaInfo, so the clip fields set below go only
			// into the selection, not into the grid's item; only imageTempPath is copied back to
			// currentInfo.
			MediaInfo newInfo = JsonUtil.fromJson(JsonUtil.toJson(currentInfo), MediaInfo.class);
			if ("video".equals(event.type)) {
				newInfo.videoTempPath = null;
				newInfo.imageTempPath = event.videoThumbPath;
				// File.length() yields 0 for a missing file; the value is cast to int.
				newInfo.imageTempSize = (int) new File(newInfo.imageTempPath).length();
				newInfo.viewRotateDegree = event.videoRotateDegree;
				newInfo.videoClipStart = event.start;
				newInfo.videoClipEnd = event.end;
				newInfo.videoDegree = event.videoDegree;
				newInfo.videoBitRate = event.videoBitRate;
				newInfo.videoFrameRate = event.videoFrameRate;
				newInfo.width = event.videoWidth;
				newInfo.height = event.videoHeight;
				newInfo.duration = event.videoDuration;
				newInfo.videoTop = event.videoTop;

				newInfo.videoPath = event.videoFilepath;
				newInfo.size = (int) new File(newInfo.videoPath).length();

				currentInfo.imageTempPath = newInfo.imageTempPath;
			}
			// contains uses equals, so adding an item equal to one already selected changes
			// nothing. After the add, selectNum is the list size; with two items already chosen,
			// the new one gets 3.
			if (!MediaCache.getInstance(cacheKey).cropped.contains(newInfo)) {
				MediaCache.getInstance(cacheKey).cropped.add(newInfo);
				newInfo.selectNum = MediaCache.getInstance(cacheKey).cropped.size();
				if (MediaCache.getInstance(cacheKey).mediaMap != null &&
						currentInfo.bucket != null) {
					List<MediaInfo> mediaInfoList = MediaCache.getInstance(cacheKey).mediaMap.get(currentInfo.bucket);
					if (mediaInfoList == null) {
						mediaInfoList = new ArrayList<MediaInfo>();
						MediaCache.getInstance(cacheKey).mediaMap.put(currentInfo.bucket, mediaInfoList);
					}
					mediaInfoList.add(newInfo);
				}
				// In single-video mode the activity continues straight away through selectVideo
				// instead of refreshing the grid.
				if ("video".equals(event.type) && MediaCache.getInstance(cacheKey).maxCount == 1) {
					((AssetsUploadActivity) getActivity()).selectVideo();
				} else {
					// The grid shows currentInfo rather than newInfo, so its number is set as
					// well. The first selection rebinds every cell because mode has just been set
					// and cells of the other type need their shadow; later selections rebind only
					// the tapped cell.
					currentInfo.selectNum = MediaCache.getInstance(cacheKey).cropped.size();
					if (adapter != null) {
						if (currentInfo.selectNum > 1) {
							adapter.notifyItemChanged(currentPosition);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					updateActivityNextButton();
				}
			}
		} else if (currentInfo != null) {
			if (MediaCache.getInstance(cacheKey).mediaMap != null &&
					currentInfo.bucket != null) {
				List<MediaInfo> mediaInfoList = MediaCache.getInstance(cacheKey).mediaMap.get(currentInfo.bucket);
				if (StringUtils.isNotEmptyList(mediaInfoList)) {
					mediaInfoList.remove(currentInfo);
				}
			}
			// selectNum is 1-based, so index selectNum is the entry just after the one being
			// removed. With cropped [A1, B2, C3] and B removed, k starts at 2 and C becomes 2,
			// leaving [A1, C2] after the remove below.
			for (int k = currentInfo.selectNum; k < MediaCache.getInstance(cacheKey).cropped.size(); k++) {
				MediaInfo listPosition = MediaCache.getInstance(cacheKey).cropped.get(k);
				if (listPosition.selectNum > 0) {
					listPosition.selectNum--;
				}
			}
			MediaCache.getInstance(cacheKey).cropped.remove(currentInfo);
			currentInfo.selectNum = 0;
			// mode is cleared only when tag is empty and nothing is left selected; that lets the
			// other media type be picked again.
			if (StringUtils.isEmpty(MediaCache.getInstance(cacheKey).tag) && MediaCache.getInstance(cacheKey).cropped.size() == 0) {
				MediaCache.getInstance(cacheKey).mode = "";
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each cell is itemWidth square, and the select tap area is half that size. item and position
	 * are filled by onBindViewHolder on every bind.
	 */
	public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView durationView;
		public TextView selectCountView;
		public FrameLayout selectFrame;
		public FrameLayout selectContainer;
		public ImageView imageView;
		public VideoDataItem item;
		public int position;
		public View shadowView;

		public MediaViewHolder(View itemView) {
			super(itemView);
			View rootView = itemView.findViewById(R.id.root_view);
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			params.width = itemWidth;
			params.height = itemWidth;
			rootView.setLayoutParams(params);
			rootView.setOnClickListener(this);
			imageView = itemView.findViewById(R.id.item_img);
			selectFrame = itemView.findViewById(R.id.fl_select);
			ViewGroup.LayoutParams selectParams = selectFrame.getLayoutParams();
			selectParams.width = itemWidth;
			selectParams.height = itemWidth;
			selectFrame.setLayoutParams(selectParams);
			selectContainer = itemView.findViewById(R.id.fl_selectContainer);
			selectContainer.setOnClickListener(this);
			params = selectContainer.getLayoutParams();
			params.width = itemWidth / 2;
			params.height = itemWidth / 2;
			selectContainer.setLayoutParams(params);
			selectCountView = itemView.findViewById(R.id.tv_select_count);
			durationView = itemView.findViewById(R.id.video_time);
			shadowView = itemView.findViewById(R.id.shadow);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.root_view) {
				// At the limit, an unselected item only gets a toast whose wording follows mode.
				// An already selected item can still be opened for preview.
				if (MediaCache.getInstance(cacheKey).cropped.size() >= MediaCache.getInstance(cacheKey).maxCount) {
					boolean showMaxCountSelect = item.mediaInfo.selectNum <= 0;
					if (showMaxCountSelect) {
						if (StringUtils.isNotEmpty(MediaCache.getInstance(cacheKey).mode) && MediaCache.getInstance(cacheKey).mode.equals("video")) {
							ToastUtils.r("最多选择" + MediaCache.getInstance(cacheKey).maxCount + "个视频");
						} else {
							ToastUtils.r("最多选择" + MediaCache.getInstance(cacheKey).maxCount + "个图片");
						}
						return;
					}
				}
				// Remembered so the SelectPhotoAndVideoEvent coming back from the preview applies
				// to this item and cell.
				currentInfo = item.mediaInfo;
				currentPosition = position;
				switch (item.mediaInfo.type) {
					case "photo":
						PhotoPreviewActivity.showActivity(getActivity(), currentInfo.imagePath,
								currentInfo.selectNum <= 0 ? false : true, false);
						break;
					case "video":
						VideoPreviewActivity.showActivity(getActivity(), currentInfo.videoPath, currentInfo.videoClipStart, currentInfo.videoClipEnd, currentInfo.viewRotateDegree, currentInfo.videoDegree, currentInfo.videoTop, false, cacheKey, false);
						break;
				}
			} else if (v.getId() == R.id.fl_selectContainer) {
				// Tapping the badge of a selected item deselects it. It is removed from its bucket
				// list, later numbers shift down, and the grid is redrawn.
				if (item.mediaInfo.selectNum > 0) {
					LogUtils2.logWithTag(TAG, "onClick fl_selectContainer");
					if (MediaCache.getInstance(cacheKey).mediaMap != null &&
							item.mediaInfo.bucket != null) {
						List<MediaInfo> mediaInfoList = MediaCache.getInstance(cacheKey).mediaMap.get(item.mediaInfo.bucket);
						if (StringUtils.isNotEmptyList(mediaInfoList)) {
							mediaInfoList.remove(item.mediaInfo);
						}
					}
					for (int k = item.mediaInfo.selectNum; k < MediaCache.getInstance(cacheKey).cropped.size(); k++) {
						MediaInfo listPosition = MediaCache.getInstance(cacheKey).cropped.get(k);
						if (listPosition.selectNum > 0) {
							listPosition.selectNum--;
						}
					}
					MediaCache.getInstance(cacheKey).cropped.remove(item.mediaInfo);
					item.mediaInfo.selectNum = 0;
					if (StringUtils.isEmpty(MediaCache.getInstance(cacheKey).tag) && MediaCache.getInstance(cacheKey).cropped.size() == 0) {
						MediaCache.getInstance(cacheKey).mode = "";
					}
					adapter.notifyDataSetChanged();
				} else {
					LogUtils2.logWithTag(TAG, "onClick root_view");
					// An unselected item of a different type than the current mode is ignored; its
					// cell is the one shown with a shadow.
					if (StringUtils.isNotEmpty(MediaCache.getInstance(cacheKey).mode)
							&& !MediaCache.getInstance(cacheKey).mode.equals(item.mediaInfo.type)) {
						return;
					}

					if (MediaCache.getInstance(cacheKey).cropped.size() >= MediaCache.getInstance(cacheKey).maxCount) {
						ToastUtils.r("最多选择" + MediaCache.getInstance(cacheKey).maxCount + ("video".equals(item.mediaInfo.type) ? "个视频" : "个图片"));
						return;
					}

					// A photo is selected immediately and numbered by the new list size. A video
					// goes to the preview first and is only added when the preview's event comes
					// back.
					if (item.mediaInfo.type.equals("photo")) {
						MediaCache.getInstance(cacheKey).cropped.add(item.mediaInfo);
						MediaCache.getInstance(cacheKey).mode = "photo";
						if (MediaCache.getInstance(cacheKey).mediaMap != null &&
								item.mediaInfo.bucket != null) {
							List<MediaInfo> mediaInfoList = MediaCache.getInstance(cacheKey).mediaMap.get(item.mediaInfo.bucket);
							if (mediaInfoList == null) {
								mediaInfoList = new ArrayList<MediaInfo>();
								MediaCache.getInstance(cacheKey).mediaMap.put(item.mediaInfo.bucket, mediaInfoList);
							}
							mediaInfoList.add(item.mediaInfo);
						}
						item.mediaInfo.selectNum = MediaCache.getInstance(cacheKey).cropped.size();
						selectFrame.setVisibility(View.VISIBLE);
						selectCountView.setText("" + item.mediaInfo.selectNum);
					} else {
						currentInfo = item.mediaInfo;
						currentPosition = position;
						VideoPreviewActivity.showActivity(getActivity(), currentInfo.videoPath, currentInfo.videoClipStart, currentInfo.videoClipEnd, currentInfo.viewRotateDegree, currentInfo.videoDegree, currentInfo.videoTop, false, cacheKey, false);
					}
					// Same rule as the event path: the first selection redraws everything so
					// other-type cells get their shadow, and later ones redraw one cell.
					if (MediaCache.getInstance(cacheKey).cropped.size() == 1) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyItemChanged(position);
					}
				}
			}
			// Runs after every tap that does not return early, so the activity's next button
			// follows the selection count.
			updateActivityNextButton();
		}
	}

	public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

		@Override
		public int getItemCount() {
			// A null or empty items list gives zero cells.
			if (StringUtils.isNotEmptyList(items)) {
				return items.size();
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		@Override
		public void onBindViewHolder(MediaViewHolder holder, int position) {
			// The holder's current adapter position is used both to look up the item and as the
			// stored position, not the position argument.
			VideoDataItem item = items.get(holder.getAdapterPosition());
			if (item.type == TYPE_HEADER) return;

			holder.item = item;
			holder.position = holder.getAdapterPosition();

			// Holders are recycled, so the placeholder is set first to keep a previous item's
			// image from showing while the new one loads.
			holder.imageView.setImageResource(R.drawable.placeholder_100_100);

			// A photo's select area is always shown because it can be selected directly; a video's
			// shows only once it is selected.
			if ("photo".equals(item.mediaInfo.type)) {
				holder.selectContainer.setVisibility(View.VISIBLE);
				holder.durationView.setVisibility(View.GONE);
				ImageLoader.loadImageWithCrossFade(getActivity(), item.mediaInfo.imagePath,
						R.drawable.placeholder_100_100, holder.imageView);
				holder.selectFrame.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
				holder.selectCountView.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
				holder.selectCountView.setText("" + item.mediaInfo.selectNum);
			} else if ("video".equals(item.mediaInfo.type)) {
				if (item.mediaInfo.selectNum > 0) {
					holder.selectContainer.setVisibility(View.VISIBLE);
					holder.selectCountView.setVisibility(View.VISIBLE);
					holder.selectCountView.setText("" + item.mediaInfo.selectNum);
				} else {
					holder.selectContainer.setVisibility(View.GONE);
				}
				if (StringUtils.isNotEmpty(item.mediaInfo.imagePath) &&
						item.mediaInfo.duration > 0) {
					String url = item.mediaInfo.imagePath;
					ImageLoader.loadImageWithCrossFade(getActivity(), url,
							R.drawable.placeholder_100_100, holder.imageView);
					holder.durationView.setVisibility(View.VISIBLE);
					// Math.round makes whole seconds shown as minutes:seconds; a duration of 75.6
					// rounds to 76 and reads "01:16".
					int second = Math.round(item.mediaInfo.duration);
					holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d",
							second / 60, second % 60));
				} else {
					// When imagePath or duration is missing, loadMeta is called and the same check
					// is repeated; if both are now filled, the thumbnail and time are shown as
					// above.
					MediaMetaLoader.loadMeta(item.mediaInfo, false);
					if (StringUtils.isNotEmpty(item.mediaInfo.imagePath) && item.mediaInfo.duration > 0) {
						String url = item.mediaInfo.imagePath;
						ImageLoader.loadImageWithCrossFade(getActivity(), url,
								R.drawable.placeholder_100_100, holder.imageView);
						holder.durationView.setVisibility(View.VISIBLE);
						int second = Math.round(item.mediaInfo.duration);
						int min = second / 60;
						int sec = second % 60;
						holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d",
								min, sec));
					} else if (!item.mediaInfo.videoAvaiable) {
						ImageLoader.loadResourceId(getActivity(), R.drawable.placeholder_100_100, holder.imageView);
					} else if (item.mediaInfo.videoAvaiable) {
						// 创建加载器
						if (thumbnailLoader == null) {
							thumbnailLoader = new ThumbnailLoader();

							// 创建回调
							thumbnailCallback = new ThumbnailLoader.ThumbnailCallback() {
								@Override
								public void onLoaded(final int position) {
									// 在主线程更新 UI
									AppContext.INSTANCE.getMainHandler().post(new Runnable() {
										@Override
										public void run() {
											if (recyclerView != null &&
													adapter != null) {
												// 只更新这个 Item
												adapter.notifyItemChanged(position);
											}
										}
									});
								}
							};
						}

						ThumbnailLoader.ThumbnailTask task = new ThumbnailLoader.ThumbnailTask(item.mediaInfo, position, thumbnailCallback);

						// Positions below 20 go into the priority queue; later ones are queued
						// with their position.
						if (position < 20) {
							thumbnailLoader.addPriorityTask(task);// 优先加载前 20 条
						} else {
							thumbnailLoader.addTask(position, task);
						}
					}
				}
			}
			// Once a mode is chosen, items of the other type get a shadow; this is the same test
			// the tap handler uses to ignore them.
			if (StringUtils.isNotEmpty(MediaCache.getInstance(cacheKey).mode) && !MediaCache.getInstance(cacheKey).mode.equals(item.mediaInfo.type)) {
				holder.shadowView.setVisibility(View.VISIBLE);
			} else {
				holder.shadowView.setVisibility(View.GONE);
			}
		}

		@Override
		public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// All view types use the same layout.
			View videoItem = LayoutInflater.from(getContext()).inflate(R.layout.photo_and_video_select_inner_item_publish, parent, false);
			return new MediaViewHolder(videoItem);
		}
	}
}
