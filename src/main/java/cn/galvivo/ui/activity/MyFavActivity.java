/*
 * Shows the logged-in user's favourite videos from the local VideoDao, found by type 8 and the
 * user's id, in a grid without tabs or pull-to-refresh. Tapping a video opens it in the comment
 * player tagged "my_fav", and the list is reloaded on return. Deleting first removes the favourite
 * on the server in the background. Only if that succeeds is the local row removed and the list
 * reloaded; otherwise a toast reports the failure.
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
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFavActivity extends GridViewActivity<Video>
{
	@Override
	protected boolean showTabs()
	{
		return false;
	}

	@Override
	protected String getTitleText()
	{
		return MyApplication.getResString(R.string.my_tab_item_fav);
	}

	@Override
	protected void loadLocalData()
	{
		// When no user is logged in, items keeps whatever it held before.
		if (LoginChecker.isLoggedIn())
		{
			items = VideoDao.getInstance().findByTypeAndWhoId(8, LoginChecker.getUserId());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		refreshView.setHeaderRefreshEnabled(false);
		refreshView.setFooterRefreshEnabled(false);
		refreshDisabled = true;
	}

	@Override
	protected String getCoverPath(Video entity)
	{
		return entity.getLogoPath();
	}

	@Override
	protected String getIconPath(Video entity)
	{
		return null;
	}

	@Override
	protected Date getDate(Video entity)
	{
		return entity.getSharedAt();
	}

	@Override
	protected boolean isFilm(Video entity)
	{
		return "film".equals(entity.getRace());
	}

	@Override
	protected void bindExtra(GridViewActivity<Video>.GridItem item, Video entity)
	{
	}

	@Override
	protected GridViewActivity<Video>.GridHolder getExtraInfo(Video entity)
	{
		return null;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		Video video = items.get(position);
		Intent intent = new Intent(this, VideoPlayWithCommentActivity.class);
		// Marks the video as opened from this list before it is put in the intent.
		video.setCatId("my_fav");
		intent.putExtra("video", video);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads on any result, whatever the request or result code, so changes made in the
		// player show up here.
		loadLocalData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getItemTitle(Video video)
	{
		String name = video.getName();
		try
		{
			// Uses the first entry of the tags JSON array as the title; for example, tags
			// ["beach","sun"] give "beach". If parsing fails, the video name is kept.
			name = new JSONArray(video.getTags()).getString(0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return name;
	}

	@Override
	protected void deleteItem(final Video video)
	{
		final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.wait_loading));
		new AsyncTask<String, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(String... params)
			{
				// The server call runs off the main thread, and the local favourite row is deleted
				// only after the server accepts the change.
				if (LoginChecker.favorite(video.getIdInServer(), false, video.getCatId(), "my_fav"))
				{
					VideoDao.getInstance().deleteFav(video.getIdInServer(), LoginChecker.getUserId());
					return 1;
				}
				return -1;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				// The progress dialog is dismissed on both outcomes, before the list is updated or
				// the toast is shown.
				AppUtil.safeDismiss(progressDialog);
				if (result == 1)
				{
					MyFavActivity.this.loadLocalData();
					MyFavActivity.this.adapter.notifyDataSetChanged();
				}
				else
				{
					ToastUtil.show(MyFavActivity.this, MyApplication.getResString(R.string.fav_action_failed));
				}
			}
		}.execute();
	}
}
