/*
 * Shows the device's videos in a three-column grid and opens ShortVideoRecordVideoCutterActivity
 * for the tapped one, passing the topic id along. onCreate stops before inflating anything when
 * permission is missing. Otherwise it loads the sorted video list from the AlbumMediaLoader
 * singleton on the AsyncTask thread pool and hands it to the adapter on the main thread. The
 * adapter's executor is shut down in onDestroy.
 */
package cn.galvivo.modules.short_video_record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BasePermissionActivity;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.short_video_record.adapter.SVVideoAdapter;
import cn.galvivo.util.AppUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 短视频（录制）——选择视频并导入
 */
public class ShortVideoRecordVideosActivity extends BasePermissionActivity implements View.OnClickListener {

	public ImageView closeButton;
	public RecyclerView recyclerView;
	public SVVideoAdapter adapter;

	public List<MediaInfo> mediaList;
	public AlbumMediaLoader mediaPresenter;

	public int topicId;

	public static void showActivity(Context context, int topicId) {
		Intent intent = new Intent(context, ShortVideoRecordVideosActivity.class);
		intent.putExtra("topic_id", topicId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves no layout, no views and a null adapter.
		if (!permissionIsGranted()) {
			return;
		}
		setContentView(cn.galvivo.R.layout.activity_short_video_kit_videos);
		mediaPresenter = AlbumMediaLoader.getInstance();

		initView();
		loadData();
	}

	@Override
	public void onDestroy() {
		// The null check covers the early return in onCreate, where initView never ran.
		if (null != adapter) {
			adapter.shutdownExecutor();
		}
		super.onDestroy();
	}

	public final void initView() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(cn.galvivo.R.id.rv_media_list);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

		// The adapter starts empty and is filled when loadData finishes.
		adapter = new SVVideoAdapter(null);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				MediaInfo mediaInfo = ShortVideoRecordVideosActivity.this.adapter.getData().get(position);
				ShortVideoRecordVideoCutterActivity.showActivity(ShortVideoRecordVideosActivity.this, mediaInfo, topicId);
			}
		});

		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Every cell gets 2 dp on each side, so neighbours are 4 dp apart and the outer
				// edges 2 dp.
				outRect.bottom = outRect.top = outRect.right = outRect.left = AppUtil.dp2px(2);
			}
		});
	}

	public final void loadData() {
		// topicId is set before loading starts, so it is ready before any item exists to be
		// tapped.
		topicId = getIntent().getIntExtra("topic_id", 0);
		new AsyncTask<String, Void, Void>() {
			@Override
			public Void doInBackground(String... params) {
				// The list is written on a pool thread and read only in onPostExecute on the main
				// thread.
				mediaList = mediaPresenter.getVideosSorted();
				return null;
			}

			@Override
			public void onPostExecute(Void aVoid) {
				adapter.setNewData(mediaList);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		int i = view.getId();
		// Only the close button is handled, but every click is tracked.
		if (i == R.id.iv_close) {
			finish();

		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
}
