/*
 * Shows the current user's custom short videos in a two-column grid that loads page by page and
 * can switch into a delete mode. Pages come from the API in blocks of LENGTH: the first page
 * replaces the list, later pages are appended, and the most recent page decides whether load-more
 * goes on. The edit button toggles the shared mode field, and every rebound item reads it to pick
 * its button label and its click action. Deletions start from an item button or from a
 * CustomDeleteEvent posted on EventBus. Each deletion removes the row locally, then asks the
 * server to delete it.
 */
package cn.galvivo.modules.short_film.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.CustomDeleteEvent;
import cn.galvivo.modules.short_film.bean.CustomListMineInfo;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import modules.LoadMoreModuleKt;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.richtext.RichTextHelper;

public class CustomListMineActivity extends BaseActivity {
	/**
	 * Read by the edit button handler and by every item bind and click, so a mode change takes
	 * effect only after the adapter rebinds.
	 */
	private int mode = TYPE_NORMAL;   // 0=删除，1=正常

	private TopBar topBar;
	private TextView editButton;
	private RecyclerView recyclerView;

	private VideoAdapter adapter;
	/**
	 * Holds the most recently loaded page only, not the whole list; the load-more listener checks
	 * its size to decide whether to ask for another page.
	 */
	private CustomListMineInfo mineInfo;

	public static final int TYPE_DELETE = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int LENGTH = 20;

	/**
	 * Statistics parameters built once in onCreate and sent with every StatUtil event; "vip" is
	 * present only if a user was logged in at creation.
	 */
	private Map<String,String> params = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_list_mine);

		params.put("udId", ""+AppConfig.deviceId);
		params.put("videoType", "short");
		if (ServerHandler.getCurrentUser() != null) {
			params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
		}
		topBar = findViewById(R.id.top_bar);
		recyclerView = findViewById(R.id.recycler_view);

		// Registered before the first load so a delete event can arrive while this screen exists;
		// onDestroy unregisters it.
		EventBus.getDefault().register(CustomListMineActivity.this);

		// initView must run before setListener, which uses editButton and adapter that initView
		// assigns.
		initView();
		loadVideos(0);

		setListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(CustomListMineActivity.this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CustomDeleteEvent customDeleteEvent) {
		// Runs on the main thread because it changes the adapter; the position comes from the
		// event itself.
		delete(customDeleteEvent.getMsg(), customDeleteEvent.position);
	}

	public final void initView() {
		editButton = topBar.getRightBtn();

		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter = new VideoAdapter(R.layout.item_custom_mine);
		recyclerView.setAdapter(adapter);
		addItemSpacing();
	}

	public final void addItemSpacing() {
		final int spacing = AppUtil.dp2px(10);
		int itemW = AppUtil.dp2px(167);
		// 两列之外剩余宽度的一半，按 2:1 分给每个条目的左右两侧
		final int w = (MyApplication.getScreenRect().width() - 2 * itemW) / 2;
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				// Only the first row, positions 0 and 1, gets top spacing; every row gets bottom
				// spacing, so rows are spaced without doubling.
				if (position == 0 || position == 1) {
					outRect.top = spacing;
				} else {
					outRect.top = 0;
				}
				if (position % 2 == 0) {
					outRect.left = w / 3 * 2;
					outRect.right = w / 3;
				} else {
					outRect.left = w / 3;
					outRect.right = w / 3 * 2;
				}
				outRect.bottom = spacing;
			}
		});
	}

	private void loadVideos(final int offset) {
		ApiClient.getInstance().getApiService().getMyCustomList(String.valueOf(offset), String.valueOf(LENGTH)).enqueue(new Callback<BaseResponse<CustomListMineInfo>>() {
			@Override
			public void onResponse(Call<BaseResponse<CustomListMineInfo>> call, Response<BaseResponse<CustomListMineInfo>> response) {
				// An empty body or empty data is reported to the load-more module as a failed load.
				if (response.body() == null || response.body().data == null) {
					adapter.getLoadMoreModule().loadMoreFail();
					return;
				}
				mineInfo = response.body().data;

				// Offset 0 is the first load, so it replaces any existing data; any other offset
				// appends a page.
				if (offset == 0) {
					adapter.setNewData(mineInfo.getAe_video_list());
				} else {
					adapter.addData(mineInfo.getAe_video_list());
				}
				adapter.getLoadMoreModule().loadMoreComplete();
			}

			@Override
			public void onFailure(Call<BaseResponse<CustomListMineInfo>> call, Throwable t) {
				adapter.getLoadMoreModule().loadMoreFail();
			}
		});
	}

	private void openTaskDetail(final String taskId, final int position) {
		ApiClient.getInstance().getApiService().getMyCustomInfo(taskId).enqueue(new Callback<BaseResponse<CustomTaskInfo>>() {
			@Override
			public void onResponse(Call<BaseResponse<CustomTaskInfo>> call, Response<BaseResponse<CustomTaskInfo>> response) {
				if (response.body() == null || response.body().data == null) {
					return;
				}
				CustomTaskInfo customTaskInfo = response.body().data;
				// Opens the detail screen only after the task info arrives; a missing body or a
				// network failure does nothing, so the tap has no visible effect.
				CustomDetailMineActivity.showActivity(CustomListMineActivity.this, customTaskInfo,0, taskId,position);
			}

			@Override
			public void onFailure(Call<BaseResponse<CustomTaskInfo>> call, Throwable t) {
			}
		});
	}

	public static void showActivity(Context context) {
		context.startActivity(new Intent(context, CustomListMineActivity.class));
	}

	public final void setListener() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatUtil.onEvent(21011, params);

				finish();
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two modes, relabels the button, then rebinds every item so
				// convert redraws each status button for the new mode.
				RichTextHelper.disableViewTemporarily(editButton);
				switch (mode) {
					case TYPE_DELETE:
						editButton.setText("编辑");
						mode = TYPE_NORMAL;
						StatUtil.onEvent(61010018, params);
						break;
					case TYPE_NORMAL:
						editButton.setText("取消");
						mode = TYPE_DELETE;
						StatUtil.onEvent(21012, params);
						break;
				}
				adapter.notifyDataSetChanged();
			}
		});

		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
				StatUtil.onEvent(61010015, params);
				// Item taps open the detail in both modes; only the status button behaves
				// differently in delete mode.
				CustomListMineInfo.AeVideoListBean aeVideoListBean = (CustomListMineInfo.AeVideoListBean) adapter.getData().get(position);
				openTaskDetail(aeVideoListBean.getAe_id(), position);
			}
		});

		// 不满一页时不自动加载更多
		adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
		adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// If the first load has not yet succeeded, there is no page to judge, so the
				// request is ignored.
				if (mineInfo == null) {
					return;
				}
				// A full page of LENGTH items means more may exist. For example, after two full
				// pages the next offset is the current adapter size, 40. A shorter or empty page
				// ends loading.
				if (!ValidationUtils.isCollectionEmpty(mineInfo.getAe_video_list()) && mineInfo.getAe_video_list().size() >= LENGTH) {
					//正常加载
					loadVideos(adapter.getData().size());
				} else {
					// 不需要加载更多
					adapter.getLoadMoreModule().loadMoreEnd(true);
				}
			}
		});
	}

	private void delete(String taskId, final int position) {
		// The row is removed before the server call, and the response is ignored in both
		// callbacks, so the list does not wait for the server's answer.
		adapter.remove(position);
		ApiClient.getInstance().getApiService().deleteMyCustomVideo(taskId).enqueue(new Callback<BaseResponse<String>>() {
			@Override
			public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {

			}

			@Override
			public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

			}
		});
	}

	//下面是适配器
	public class VideoAdapter extends BaseQuickAdapter<CustomListMineInfo.AeVideoListBean, BaseViewHolder> implements LoadMoreModule {

		/**
		 * Implementing LoadMoreModule is what makes getLoadMoreModule available to the activity;
		 * addLoadMoreModule supplies the module instance.
		 */
		public VideoAdapter(int layoutResId) {
			super(layoutResId);
		}

		@Override
		public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter baseQuickAdapter) {
			return LoadMoreModuleKt.createLoadMoreModule(this, baseQuickAdapter);
		}

		@Override
		public void convert(@NonNull BaseViewHolder baseViewHolder, final CustomListMineInfo.AeVideoListBean item) {
			baseViewHolder.setText(R.id.tv_name, item.getName());

			final ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv);
			if (ValidationUtils.isStringNotEmpty(item.getLogo_url())) {
				ImageLoader.loadImage(CustomListMineActivity.this, item.getLogo_url(), 0, imageView);
			} else {
				// Clearing the image keeps a recycled view from showing the previous item's logo
				// when this item has none.
				imageView.setImageDrawable(null);
			}

			final TextView status = (TextView) baseViewHolder.getView(R.id.iv_status);
			switch (mode) {
				case TYPE_DELETE:
					status.setText("删除");
					status.setBackgroundResource(R.drawable.bg_custom_mine_delete);
					status.setTextColor(0xFFF55A45);
					break;
				case TYPE_NORMAL:
					status.setText("使用");
					status.setBackgroundResource(R.drawable.bg_pink_radius_20);
					status.setTextColor(0xFFFFFFFF);
					break;
			}
			status.setVisibility(View.VISIBLE);
			status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up at click time rather than at bind time, because
					// earlier deletions shift the positions of later rows.
					int position = VideoAdapter.this.getItemPosition(item);
					switch (mode) {
						case TYPE_DELETE:
							StatUtil.onEvent(21014, params);
							delete(item.getAe_id(), position);
							break;
						case TYPE_NORMAL:
							StatUtil.onEvent(21013, params);
							openTaskDetail(item.getAe_id(), position);
							break;
					}
				}
			});
		}
	}
}
