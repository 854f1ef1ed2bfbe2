/*
 * Lists the logged-in user's soft-deleted videos or albums as a trash grid, lets the user restore
 * single items, and hard-deletes old or all flagged items. currentType picks the tab. reloadSlides
 * rebuilds allSlides from two slide types per tab, deletes flagged entries older than seven days
 * from the database, and copies the remaining flagged ones into visibleSlides, which SlideAdapter
 * reads. Restoring goes through a confirmation dialog and an AsyncTask that clears the flag, saves
 * the slide, checks readiness and reloads on the UI thread. The clear button's dialog hard-deletes
 * every flagged slide of all four types, whatever the tab.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ViewUtil;

import com.umeng.share.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 我的垃圾箱
 */
public class MyRubbishActivity<T> extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView titleView;
    private View backView;
	private GridView gridView;
	private SlideAdapter adapter;
	private TextView videoTab;
	private TextView albumTab;
	private TextView clearButton;
	
    /**
     * Passed to ImageLoader2 for cover images only; avatars are always loaded with false.
     */
    private boolean lazyLoad = true;

	// 21: videos tab, 22: albums tab
	private int currentType=21;
	/**
	 * visibleSlides is the adapter's backing list, and allSlides holds every loaded slide of the
	 * current tab, flagged or not.
	 */
	protected List<Slide> visibleSlides = new ArrayList<Slide>();
	protected List<Slide> allSlides = new ArrayList<Slide>();
	
	
	/**
	 * Both lists are cleared first so repeated calls never duplicate entries. Videos come from
	 * types 5 and 4, and albums from types 7 and 6, all for the current user id.
	 */
	protected void reloadSlides(){
		visibleSlides.clear();
		allSlides.clear();
		if(currentType==21){
			allSlides.addAll(VideoDao.getInstance().findByTypeAndWhoId(5, LoginChecker.getUserId()));
			for(Video v:VideoDao.getInstance().findByTypeAndWhoId(4, LoginChecker.getUserId())){
				allSlides.add(v);
			}
		}else if(currentType==22){
			allSlides.addAll(AlbumDao.getInstance().findByTypeAndWhoId(7, LoginChecker.getUserId()));
			for(Album v:AlbumDao.getInstance().findByTypeAndWhoId(6, LoginChecker.getUserId())){
				allSlides.add(v);
			}
		}
		// Unflagged slides are neither shown nor touched. Every flagged slide must carry a delete
		// time, since getDeleteAt() is dereferenced. The limit 7*24*60*60*1000 is 604,800,000 ms,
		// inside int range. A slide deleted eight days ago (691,200,000 ms) is removed from the
		// database and not shown.
		for(Slide s: allSlides){
			if(s.getDeleteFlag()){
				//是否超过七天
				if(System.currentTimeMillis() - s.getDeleteAt().getTime() > 7 * 24 * 60 * 60 * 1000){
					if(s instanceof Video){
						VideoDao.getInstance().delete((Video) s);
					}else if(s instanceof Album){
						AlbumDao.getInstance().delete((Album) s);
					}
				}else{
					visibleSlides.add(s);
				}
			}
		}
		// adapter must already exist here, which is why onCreate creates and attaches it before
		// the first reloadSlides call.
		adapter.notifyDataSetChanged();
	}
	
	protected String getLogoPath(Slide slide){
		return slide.getLogoPath();
	}

	protected String getSlideName(Slide slide){
		return slide.getName();
	}

	protected String getSlideUserIcon(Slide slide){
		return slide.getUserIcon();
	}
	
	 protected boolean isFilm(Slide slide){
	    	return slide instanceof Video?"film".equals(((Video)slide).getRace()):false;
	    }
	    
	 
	    
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(2130968702);

		titleView = (TextView) findViewById(R.id.title);
        titleView.setText(MyApplication.getResString(2131231551));
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        clearButton = (TextView)findViewById(R.id.delete_all);
        clearButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		adapter = new SlideAdapter();
		gridView.setAdapter(adapter);
		
		videoTab=(TextView) findViewById(R.id.my_video_title);
		albumTab=(TextView) findViewById(R.id.my_album_title);
		videoTab.setOnClickListener(this);
		albumTab.setOnClickListener(this);
		
		
  	    reloadSlides();
	
	}


	@Override
	public void onClick(View v) {
	  // Tab taps recolor the tabs, set currentType and reload, while the back view only finishes
	  // the activity.
	  if(v==backView){
		  finish();
	  }else if(v==videoTab){
		  videoTab.setTextColor(0xffff0000);
		  albumTab.setTextColor(0xff000000);
		  currentType=21;
		  reloadSlides();
	  }else if(v==albumTab){
		  videoTab.setTextColor(0xff000000);
		  albumTab.setTextColor(0xffff0000);
		  currentType=22;
		  reloadSlides();
	  }else if(v==clearButton){
		  showClearDialog();
	  }
		
	}


	public void showClearDialog() {
		final Dialog dialog = new Dialog(this, 2131427511);
		dialog.setContentView(2130968864);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button confirmButton = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		titleText.setText(MyApplication.getResString(2131230935));
		TextView contentText = (TextView) dialog
				.findViewById(R.id.dialog_content);
		contentText.setText(MyApplication.getResString(2131230936));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllDeleted();
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		AppUtil.safeShow(dialog);
	}

	protected void clearAllDeleted() {
		// Both lists are emptied up front and not reloaded, so the grid is empty after
		// notifyDataSetChanged. Only flagged rows of all four types are deleted, covering both
		// tabs at once, and unflagged rows stay in the database.
		allSlides.clear();
		visibleSlides.clear();
		for(Video v:VideoDao.getInstance().findByTypeAndWhoId(5, LoginChecker.getUserId())){
			if(v.getDeleteFlag()){
				VideoDao.getInstance().delete(v);
			}
		}
		for(Video v:VideoDao.getInstance().findByTypeAndWhoId(4, LoginChecker.getUserId())){
			if(v.getDeleteFlag()){
				VideoDao.getInstance().delete(v);
			}
		}
		for(Album a:AlbumDao.getInstance().findByTypeAndWhoId(7, LoginChecker.getUserId())){
			if(a.getDeleteFlag()){
				AlbumDao.getInstance().delete(a);
			}
		}
		for(Album a:AlbumDao.getInstance().findByTypeAndWhoId(6, LoginChecker.getUserId())){
			if(a.getDeleteFlag()){
				AlbumDao.getInstance().delete(a);
			}
		}
		adapter.notifyDataSetChanged();
		
	}
	
	public class SlideAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getSlide(position);
		}

		@Override
		public int getCount() {
			return visibleSlides.size();
		}

		public Slide getSlide(int position) {
			return visibleSlides.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled through a ViewHolder stored under the view_holder tag, so
			// inflation and view lookups happen only when convertView is null.
			Slide slide = getSlide(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyRubbishActivity.this)
						.inflate(2130969122, null);
				holder = new ViewHolder();

				holder.cover = (ImageView) convertView
						.findViewById(R.id.template_thumbnail);
				
				holder.filmBadge=(ImageView) convertView
						.findViewById(R.id.film_badge);
				
				holder.restoreButton = (TextView)convertView.findViewById(R.id.recover_this);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.title);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				
				holder.timeText= (TextView) convertView
						.findViewById(R.id.video_watch_count);
				
				convertView.setTag(R.id.view_holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.view_holder);
			}
			// logoPath works as a cache key: a recycled view that already shows the same logo
			// skips rebinding the images, name and time. getLogoPath(slide) must not be null,
			// because equals is called on it.
			if (!getLogoPath(slide).equals(holder.logoPath)) {
				ViewUtil.setVisibility(convertView, View.VISIBLE);
				holder.logoPath = getLogoPath(slide);
				holder.filmBadge.setVisibility(isFilm(slide)?View.VISIBLE:View.INVISIBLE);
				ImageLoader2.display(holder.cover, holder.logoPath, null,
						2130838560, lazyLoad);
				if (ListUtil.isNotEmpty(getSlideUserIcon(slide))) {
					ImageLoader2.display(holder.avatar,
							getSlideUserIcon(slide), null,
							2130837985, false);
				} else {
					// fall back to the logged-in user's icon
					ImageLoader2.display(holder.avatar,
							UserDao.getInstance().findByUserId(
									LoginChecker.getUserId(), 1).getIcon(), null,
							2130837985, false);
				}
				holder.nameText.setText(getSlideName(slide));
				
				// A slide with no delete time gets the current time, which is not saved here, so
				// its countdown reads seven days.
				if(slide.getDeleteAt()==null){
				    slide.setDeleteAt(new Date());
				}
				
				
				holder.timeText.setText(formatDeleteTime(slide));

			}
			// The restore listener is replaced on every call, including the cache-hit path,
			// because a recycled view may now stand for a different position.
			holder.restoreButton.setOnClickListener(new RestoreListener(position));
			bindViewHolder(holder, slide);
			return convertView;
		}
		
		// days left until the slide is removed for good
		private String formatDeleteTime(Slide slide){
			// The time elapsed since deletion selects a whole-day bucket. For example, 30 hours
			// (108,000,000 ms) falls between 24 and 48 hours and yields the prefix string, "6",
			// then the suffix string. At 168 hours or more no branch matches and the text stays
			// empty; reloadSlides purges such slides. The largest constant, 168*60*60*1000 =
			// 604,800,000, fits in int.
			String text ="";
			if(slide.getDeleteAt()!=null){
			    long  time= System.currentTimeMillis() - slide.getDeleteAt().getTime();
			    if(time<24 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"7"+MyApplication.getResString(2131231021);
			    }else if(time>24 * 60 * 60 * 1000 &&time<48 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"6"+MyApplication.getResString(2131231021);
			    }else if(time>48 * 60 * 60 * 1000&&time<72 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"5"+MyApplication.getResString(2131231021);
			    }else if(time>72 * 60 * 60 * 1000&&time<96 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"4"+MyApplication.getResString(2131231021);
			    }else if(time>96 * 60 * 60 * 1000&&time<120 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"3"+MyApplication.getResString(2131231021);
			    }else if(time>120 * 60 * 60 * 1000&&time<144 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"2"+MyApplication.getResString(2131231021);
			    }else if(time>144 * 60 * 60 * 1000&&time<168 * 60 * 60 * 1000){
			    	text=MyApplication.getResString(2131231642)+"1"+MyApplication.getResString(2131231021);
			    }
			}

			return text;
		}
	}
 public class ViewHolder {
    public ImageView cover;
    public ImageView avatar;
    public ImageView filmBadge;
    public TextView nameText;
    public TextView timeText;
    public TextView restoreButton;

    /**
     * The last logo path bound to this view, compared in getView to skip redundant rebinding.
     */
    public String logoPath;
 }
	class RestoreListener implements View.OnClickListener {
		/**
		 * The position is fixed when getView binds the listener, and the slide is looked up in
		 * visibleSlides only when the button is tapped.
		 */
		private int position;

		public RestoreListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final Slide slide = visibleSlides.get(position);
			final Dialog dialog = new Dialog(MyRubbishActivity.this,
					2131427511);
			dialog.setContentView(2130968864);
			Button cancelButton = (Button) dialog
					.findViewById(R.id.dialog_cancel);
			Button confirmButton = (Button) dialog.findViewById(R.id.dialog_ok);
			TextView titleText = (TextView) dialog.findViewById(R.id.title);
			titleText.setText(MyApplication.getResString(2131231226));
			TextView contentText = (TextView) dialog
					.findViewById(R.id.dialog_content);
			contentText.setText(MyApplication.getResString(2131231228));
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					restoreSlide(slide);
					dialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			AppUtil.safeShow(dialog);
			
		}

	}
	
	public void restoreSlide(final Slide slide) {
		// The current tab alone decides whether the slide is handled as a Video or an Album. Any
		// other currentType does nothing and shows no progress dialog.
		if (currentType == 21) {
			final Dialog progressDialog = AppUtil
					.showProgressDialog(this,MyApplication.getResString(2131231191));
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					((Video) slide).setDeleteFlag(false);
					// The flag is cleared and saved off the UI thread. A SQLException is only
					// printed, and the readiness check still runs.
					try {
						VideoDao.getInstance().createThrowsException((Video) slide);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// Type 4 asks LoginChecker.isVideoReady, types 5 and 13 count as ready at
					// once, and any other type reports not ready.
					if (slide.getSlideType() == 4) {
						return LoginChecker.isVideoReady((Video) slide);
					} else if (slide.getSlideType() == 5 
							|| slide.getSlideType() == 13) {
						return true;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean readyToView) {
					onRestored(readyToView);
				}

				// Runs on the UI thread through onPostExecute. The flag was already saved as
				// cleared, so reloadSlides drops the slide from the trash in both branches; only
				// the ready branch clears the in-memory delete time.
				protected void onRestored(boolean readyToView) {
					if (readyToView) {
						slide.setDeleteAt(null);
						reloadSlides();
						AppUtil.safeDismiss(progressDialog);
					} else {
						// When the slide is not ready, the list is still refreshed and a toast is
						// shown as well.
						reloadSlides();
						AppUtil.safeDismiss(progressDialog);
						ToastUtil.show(MyRubbishActivity.this,MyApplication.getResString(2131231196));
					}
				}
			}.execute();
		}else if(currentType == 22){
			final Dialog progressDialog = AppUtil
					.showProgressDialog(this,MyApplication.getResString(2131231191));
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					((Album) slide).setDeleteFlag(false);

					// Albums are saved with createOrUpdate, which needs no catch here. Type 6 asks
					// LoginChecker.isAlbumReady, type 7 is ready at once, and other types report
					// not ready.
					AlbumDao.getInstance().createOrUpdate((Album) slide);
                  
					if (slide.getSlideType() == 6) {
						return LoginChecker.isAlbumReady((Album) slide);
					} else if (slide.getSlideType() == 7) {
						
						return true;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean readyToView) {
					onRestored(readyToView);
				}

				// Handles the outcome the same way as the video branch: reload and dismiss in both
				// cases, with a toast only when not ready.
				protected void onRestored(boolean readyToView) {
					if (readyToView) {
						slide.setDeleteAt(null);
						reloadSlides();
						AppUtil.safeDismiss(progressDialog);
					} else {
						reloadSlides();
						AppUtil.safeDismiss(progressDialog);
						ToastUtil.show(MyRubbishActivity.this,MyApplication.getResString(2131231196));
					}
				}
			}.execute();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Tapping a grid item opens a single-button dialog. Its button dismisses first, then
		// restores the slide at the tapped position, read from visibleSlides at tap time.
		final Dialog dialog = new Dialog(MyRubbishActivity.this,
				2131427511);
		dialog.setContentView(2130968866);
		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		titleText.setText(MyApplication.getResString(2131231185));
		TextView contentText = (TextView) dialog.findViewById(R.id.dialog_content);
		contentText.setText(MyApplication.getResString(2131231197));
		Button restoreButton = (Button) dialog.findViewById(2131690829);
		restoreButton.setText(MyApplication.getResString(2131231540));
		restoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				restoreSlide(visibleSlides.get(position));
			}
		});
		AppUtil.safeShow(dialog);

	}
	
	/**
	 * Empty by default; runs at the end of every getView call, after the default binding, so
	 * subclasses can add to it.
	 */
	protected void bindViewHolder(ViewHolder holder, Slide slide) {
	}
	

}
