/*
 * Shows local video slides (mode 5) or album slides (mode 7) in the grid that
 * MySlideAbstractActivity provides. loadSlides takes the starting mode from the intent and
 * switches to albums when the video query comes back empty. The tabs set mode and call reloadData,
 * which queries the matching DAO and drops slides flagged as deleted. deleteSlide soft-deletes a
 * slide through the same DAOs and reloads, and tapping an item opens a video or album detail
 * screen.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;

import java.sql.SQLException;
import java.util.Date;

public class MyLocalActivity extends MySlideAbstractActivity {
	private boolean albumCreate;
	private boolean videosEmpty;

	/**
	 * The four Object-typed hooks cast their argument to Slide and delegate, so any argument that
	 * is not a Slide throws ClassCastException.
	 */
	@Override
	protected Date getSlideDate(Object slide) {
		return getCreatedAt((Slide) slide);
	}

	@Override
	protected boolean isFilmSlide(Object slide) {
		return isFilm((Slide) slide);
	}

	@Override
	protected GridHolder createHolder(Object slide) {
		return newHolder((Slide) slide);
	}

	@Override
	protected void removeSlide(Object slide) {
		deleteSlide((Slide) slide);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		albumCreate = getIntent().getBooleanExtra("albumCreate", false);

		listView.setHeaderRefreshEnabled(false);
		listView.setFooterRefreshEnabled(false);
		// 7: local albums
		if (mode == 7) {
			videoTab.setTextColor(0xff000000);
			albumTab.setTextColor(0xffff0000);
		}

		// Going through onClick sets mode 7, reloads and refreshes the adapter, just as tapping
		// the album tab would.
		if (albumCreate) {
			onClick(albumTab);
		}
	}

	@Override
	public void onClick(View v) {
		// The superclass handler runs first. Mode is set before reloadData because reloadData
		// picks its DAO from mode.
		super.onClick(v);
		if (v == videoTab) {
			mode = 5;
			reloadData();
			adapter.notifyDataSetChanged();
		} else if (v == albumTab) {
			mode = 7;
			reloadData();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadSlides() {
		mode = 5;

		int type = getIntent().getIntExtra("currentType", -1);
		if (type == 7) {
			mode = type;
		}

		reloadData();

		// no local videos: show the albums instead
		if (videosEmpty) {
			mode = 7;
			reloadData();
		}
	}

	@Override
	protected String getPageTitle() {
		return MyApplication.getResString(R.string.grid_my_local); // 2131231363 is no string in the published numbering
	}

	protected Date getCreatedAt(Slide slide) {
		return slide.getCreatedAt();
	}

	@Override
	public void reloadData() {
		if (mode == 5) {
			// A null owner id is passed to the DAO, and videosEmpty is set only when this video
			// query returns no rows.
			slides = VideoDao.getInstance().findByTypeAndWhoId(mode, null);
			if (slides.size() == 0) {
				videosEmpty = true;
			}
		} else if (mode == 7) {
			slides = AlbumDao.getInstance().findByTypeAndWhoId(mode, null);
		}
		// Flagged slides are gathered into deletedSlides and then removed, so the grid never lists
		// soft-deleted items. A mode other than 5 or 7 keeps the previous slides list.
		for (Slide s : slides) {
			if (s.getDeleteFlag()) {
				deletedSlides.add(s);
			}
		}
		slides.removeAll(deletedSlides);

	}

	protected void deleteSlide(Slide slide) {
		// Soft delete: the row is saved with a delete time and the flag instead of being removed.
		// A SQLException on the video save is only printed, and the reload still runs.
		slide.setDeleteAt(new Date());
		if (mode == 5) {
			slide.setDeleteFlag(true);
			try {
				VideoDao.getInstance().createThrowsException((Video) slide);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (mode == 7) {
			slide.setDeleteFlag(true);
			AlbumDao.getInstance().createOrUpdate((Album) slide);
		}
		reloadData();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		Slide slide = slides.get(position);
		if (slide instanceof Video) {
			Video video = (Video) slide;
			// Videos open by class reference and albums by class-name string. Both pass the slide
			// as a Serializable extra with request code 0.
			Intent intent = new Intent(this, MyLocalVideoDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("video", video);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		} else if (slide instanceof Album) {
			Album album = (Album) slide;
			Intent intent = new Intent().setClassName(this, "cn.galvivo.ui.activity.LocalAlbumDetailActivity");
			Bundle bundle = new Bundle();
			bundle.putSerializable("album", album);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	protected boolean isFilm(Slide slide) {
		// Only a Video whose race is exactly "film" counts, so albums never get the film
		// treatment.
		return (slide instanceof Video) ? ("film".equals(((Video) slide)
				.getRace())) : false;
	}

	protected GridHolder newHolder(Slide slide) {
		return null;
	}

	@Override
	protected void bindViewHolder(GridViewActivity<Slide>.ItemViewHolder holder, Slide slide) {
	}
}
