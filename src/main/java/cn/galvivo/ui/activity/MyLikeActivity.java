/*
 * Shows the logged-in user's liked videos, fetched from the server in pages of pageSize with no
 * local cache. onCreate shows a progress dialog and loads the first page. A header pull reloads
 * the first page, and a footer pull appends the next page using the last item's seq as the cursor.
 * Tapping a video opens its square detail screen for a result.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import cn.galvivo.R;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 喜欢的Video
 *
 */
public class MyLikeActivity extends GridViewActivity<Video> {

	private Dialog progressDialog;
	/**
	 * Number of videos requested per page.
	 */
	private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This dialog is dismissed when the first refreshData call finishes.
        progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getResString(R.string.pull_to_refresh_refreshing_label));
        refreshData();
    }

	@Override
	protected void refreshData() {
		new AsyncTask<String, Void, Integer>() {
			private List<Video> loaded;

			@Override
			protected Integer doInBackground(String... params) {
				// A null cursor asks for the first page.
				loaded = LoginChecker.getLikedVideos(LoginChecker.getUserId(), null, pageSize);
				if (ListUtil.isNotEmpty(loaded)) {
					return 1;
				} else {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
				// An empty or missing page leaves the current items on screen instead of clearing
				// them.
				if (result == 1) {
					items = loaded;
					adapter.notifyDataSetChanged();
				}
				// The header spinner is stopped whether or not anything loaded.
				refreshView.finishHeaderRefresh();
			}
		}.execute();
	}

	@Override
	protected void loadMoreData() {
		new AsyncTask<String, Void, Integer>() {
			private List<Video> loaded;

			@Override
			protected Integer doInBackground(String... params) {
				// With nothing loaded there is no cursor to page from, so the footer just
				// finishes.
				if (ListUtil.isEmpty(items)) {
					return -1;
				}
				Video lastVideo = items.get(items.size() - 1);
				if (lastVideo == null) {
					return -1;
				}
				// For example, if the last shown video has seq 120, this requests up to 20 further
				// liked videos after seq 120.
				loaded = LoginChecker.getLikedVideos(LoginChecker.getUserId(), lastVideo.getSeq(), pageSize);
				if (ListUtil.isNotEmpty(loaded)) {
					return 1;
				} else {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 1) {
					// New videos are appended, so earlier positions keep their indexes.
					items.addAll(loaded);
					adapter.notifyDataSetChanged();
				}
				refreshView.finishFooterRefresh();
			}
		}.execute();
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Video video = items.get(position);
        Intent intent = new Intent(this, SqureVideoDetailActivity.class);
        intent.putExtra("video", video);
        startActivityForResult(intent, 0);
    }

    @Override
    protected boolean showTabs() {
        return false;
    }

    /**
     * Left empty because every item comes from the server through refreshData and loadMoreData.
     */
    @Override
    protected void loadLocalData() {

    }

    @Override
    protected String getTitleText() {
        return MyApplication.getResString(R.string.my_tab_item_like);
    }

    @Override
    protected String getCoverPath(Video video) {
        return video.getLogoPath();
    }

    @Override
    protected String getItemTitle(Video video) {
        String name = video.getName();
        try {
            // The first tag replaces the name as the title, and a parse failure keeps the name.
            name = new JSONArray(video.getTags()).getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    protected String getIconPath(Video video) {
        return video.getUserIcon();
    }

    @Override
    protected Date getDate(Video video) {
        return video.getPublishedAt();
    }

    @Override
    protected boolean isFilm(Video video) {
        return "film".equals(video.getRace());
    }


    @Override
    protected void bindExtra(GridViewActivity<Video>.GridItem item, Video entity) {

    }

    @Override
    protected GridViewActivity<Video>.GridHolder getExtraInfo(Video entity) {
        return null;
    }
}
