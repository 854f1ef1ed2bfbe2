/*
 * Lists saved drafts in a grid with two tabs, reading them from DraftDao by type: mode 5 backs the
 * film tab and mode 7 backs the album tab. A tab click sets mode, reloads items and notifies the
 * adapter. Tapping an item hands the draft to the film or album session manager according to its
 * slide type. Deleting removes the draft and then reloads the current mode.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ui.activity.hanlder.AlbumSessionManager;
import cn.galvivo.ui.activity.hanlder.DraftManager;
import cn.galvivo.ui.activity.hanlder.FilmSessionManager;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;

import java.util.Date;

public class MyDraftActivity extends GridViewActivity<Draft>
{
	@Override
	protected boolean showTabs()
	{
		return true;
	}

	@Override
	protected String getTitleText()
	{
		return MyApplication.getResString(R.string.my_tab_item_draft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Drafts come only from the local database, so pull-to-refresh is turned off at both ends.
		refreshView.setHeaderRefreshEnabled(false);
		refreshView.setFooterRefreshEnabled(false);
		refreshDisabled = true;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == filmTab)
		{
			mode = 5;
			reloadDrafts();
			adapter.notifyDataSetChanged();
		}
		else if (v == albumTab)
		{
			mode = 7;
			reloadDrafts();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadLocalData()
	{
		// Starts on the film tab, so the first load shows type 5 drafts.
		mode = 5;
		reloadDrafts();
	}

	@Override
	protected String getCoverPath(Draft entity)
	{
		return entity.getLogoPath();
	}

	@Override
	protected String getItemTitle(Draft entity)
	{
		return null;
	}

	@Override
	protected String getIconPath(Draft entity)
	{
		return null;
	}

	@Override
	protected Date getDate(Draft entity)
	{
		return entity.getSavedAt();
	}

	@Override
	protected boolean isFilm(Draft entity)
	{
		return false;
	}

	@Override
	protected void bindExtra(GridViewActivity<Draft>.GridItem item, Draft entity)
	{
	}

	@Override
	protected GridViewActivity<Draft>.GridHolder getExtraInfo(Draft entity)
	{
		return null;
	}

	@Override
	protected int getCoverHeight()
	{
		// Film drafts get a cover height of 0, and other modes get half the screen width less 7
		// dp; for example, a 1080-pixel-wide screen where dp2px(7.0F) returns 21 gives 540 - 21 =
		// 519.
		return mode == 5 ? 0 : MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(7.0F);
	}

	protected int mode;

	public void reloadDrafts()
	{
		// A mode other than 5 or 7 leaves items as it was.
		if (mode == 5)
		{
			items = DraftDao.getInstance().findByType(5);
		}
		else if (mode == 7)
		{
			items = DraftDao.getInstance().findByType(7);
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		Draft draft = items.get(position);
		// Drafts whose slide type is neither 5 nor 7 are ignored on click.
		if (draft.getSlideType() == 5)
		{
			FilmSessionManager.INS.continueFilm(this, draft);
		}
		else if (draft.getSlideType() == 7)
		{
			AlbumSessionManager.INS.continueAlbum(this, draft);
		}
	}

	@Override
	protected void deleteItem(Draft draft)
	{
		DraftManager.removeDraft(draft);
		// Reloads with the current mode, so the list stays on the tab the user is viewing.
		reloadDrafts();
		adapter.notifyDataSetChanged();
	}
}
