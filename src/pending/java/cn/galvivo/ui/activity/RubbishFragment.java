/*
 * Lists the current user's slides that carry a delete flag, lets the user restore one or erase it,
 * and purges flagged slides older than seven days. reload loads the user's videos and albums from
 * the local DAOs into allSlides, erases the expired flagged ones and keeps the rest in
 * rubbishSlides. RubbishAdapter and both click paths read rubbishSlides by position. Tapping a row
 * confirms and then hands the slide to deletePermanently, which clears its delete flag on an
 * AsyncTask, updates the server for some slide types and drops the slide from the list. The row's
 * delete button instead erases the slide from the local store at once.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.consts.ConfigManager;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ViewUtil;

import com.umeng.share.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RubbishFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.HeaderRefreshListener{

	private Context context;
	private User user;
	private GridView gridView;
	private RubbishAdapter adapter;
	private PullToRefreshView refreshView;
	private BlankView blankView;
	/**
	 * allSlides holds everything loaded for the user. rubbishSlides is the flagged, unexpired
	 * subset, and it is the only list the adapter and the click handlers index into.
	 */
	private List<Slide> allSlides = new ArrayList<Slide>();
	private List<Slide> rubbishSlides = new ArrayList<Slide>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getContext();
		user = LoginChecker.getCurrentUser();
		
		View oView = inflater.inflate(R.layout.fragment_my_rubbish, container, false);
		
		blankView = (BlankView) oView.findViewById(R.id.videoBlankView);
		refreshView = (PullToRefreshView) oView.findViewById(R.id.refreshView);
		refreshView.setHeaderRefreshEnabled(true);
		refreshView.setFooterRefreshEnabled(false);
        refreshView.setOnHeaderRefreshListener(this);
        
        gridView = (GridView) oView.findViewById(R.id.gridView);
        adapter = new RubbishAdapter();
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        
        // With no logged-in user the host activity is closed instead of loading, because reload
        // dereferences user.
        if (user != null) {
        	reload();
        } else {
        	getActivity().finish();
        }
        
        return oView;
	}

	/**
	 * Rebuilds both lists from the database on every call, so each pull-to-refresh also runs the
	 * seven-day purge again. Videos are queried with type 5 and albums with type 7, both for the
	 * user's server id. It ends by notifying the adapter and stopping the header refresh indicator
	 * once the new list is in place.
	 */
	public void reload() {
		allSlides.clear();
        rubbishSlides.clear();
		allSlides.addAll(VideoDao.getInstance().findByTypeAndWhoId(5, user.getIdInServer()));
	    allSlides.addAll(AlbumDao.getInstance().findByTypeAndWhoId(7, user.getIdInServer()));

	    // Slides without the delete flag are skipped. They remain in allSlides but never appear in
	    // this list.
	    for (Slide slide : allSlides) {
	    	if (!slide.getDeleteFlag()) {
				continue;
			}
	    	
	    	// Age is measured from the stored delete time. 1000*60*60*24*7 = 604,800,000 ms, which
	    	// is seven days and still fits in an int. A slide flagged 8 days ago is erased through
	    	// its DAO; one flagged 2 days ago is listed.
	    	long diff = System.currentTimeMillis() - slide.getDeleteAt().getTime();
	        if (diff > 1000 * 60 * 60 * 24 * 7) { 
	        	// permanent delete
	        	if (slide instanceof Video) {
					VideoDao.getInstance().delete((Video) slide);
				} else if (slide instanceof Album) {
					AlbumDao.getInstance().delete((Album) slide);
				}
	        } else {
	        	rubbishSlides.add(slide);
	        }
	      }
		
		adapter.notifyDataSetChanged();
		refreshView.onHeaderRefreshComplete();
	}
	
    /**
     * getLogoPath, getSlideName, getUserIconUrl and isFilm are protected, so a subclass can change
     * what a row shows. The adapter reads row content through them.
     */
    protected String getLogoPath(Slide slide) {
    	return slide.getLogoPath();
    }
    
	protected String getSlideName(Slide slide) {
		return slide.getName();
	}

	protected String getUserIconUrl(Slide slide) {
		return slide.getUserIcon();
	}

	/**
	 * Only a Video whose race is exactly "film" counts. Albums never do. The result controls the
	 * type badge in each row.
	 */
	protected boolean isFilm(Slide slide) {
		if (slide instanceof Video) {
			Video video = (Video) slide;
			return "film".equals(video.getRace());
		} else {
			return false;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		reload();
	}
	
	/**
	 * Empty hook called at the end of every getView, after the holder is bound, so a subclass can
	 * add its own per-row binding.
	 */
	protected void onBindItem(RubbishItemHolder holder, Slide slide) {
	}

	/**
	 * Tapping a row opens a confirmation dialog. Its OK button dismisses the dialog and passes the
	 * slide at the tapped position to deletePermanently, which clears its delete flag and removes
	 * it from this list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final Dialog dialog = new Dialog(context, R.style.theme_start_activity);
		dialog.setContentView(R.layout.dialog_warn_delete);

		TextView oTitle = (TextView) dialog.findViewById(R.id.title);
		oTitle.setText(MyApplication.getResString(R.string.g_v_alert));
		TextView oMessage = (TextView) dialog.findViewById(R.id.message);
		oMessage.setText(MyApplication.getResString(R.string.j_d_alert_recover));
		
		Button okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setText(MyApplication.getResString(R.string.g_d));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The slide is looked up when OK is pressed, not when the row was tapped, so it is
				// whatever sits at that index in rubbishSlides at that moment.
				deletePermanently(rubbishSlides.get(position));
			}
		});

		AppUtil.safeShow(dialog);		
	}

	public class RubbishItemHolder {
		public ImageView thumbView;
		public ImageView typeBadge;
		public TextView deleteButton;
		public TextView titleView;
		public ImageView iconView;
		public TextView subtitleView;

		public String logoPath;
	}
	
	public class RubbishAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount also toggles the blank view. With zero slides it shows the "rubbish_none"
			// message from ConfigManager; otherwise it hides the view. This updates the empty
			// state whenever the adapter is notified.
			int count = rubbishSlides.size();
			if (count <= 0) {
				//显示空提示
				blankView.setVisibility(View.VISIBLE);
				blankView.showMessage(ConfigManager.getInstance().getString("rubbish_none"), true);
			} else {
				//隐藏空提示
				blankView.setVisibility(View.GONE);
			}
			return count;
		}

		public Slide getSlide(int position) {
			return rubbishSlides.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getSlide(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View oView, ViewGroup parent) {
			Slide slide = getSlide(position);
			RubbishItemHolder holder;

			if (oView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				oView = inflater.inflate(R.layout.rubbish_item, parent, false);
				holder = new RubbishItemHolder();

				holder.thumbView = (ImageView) oView.findViewById(R.id.thumb);
				holder.typeBadge = (ImageView) oView.findViewById(R.id.typeBadge);
				holder.deleteButton = (TextView) oView.findViewById(R.id.deleteButton);
				holder.titleView = (TextView) oView.findViewById(R.id.title);
				holder.iconView = (ImageView) oView.findViewById(R.id.userIcon);
				holder.subtitleView = (TextView) oView.findViewById(R.id.subtitle);
			
				// The holder is stored under the holder_tag key, so the recycled branch has to
				// read it back with that same key.
				oView.setTag(R.id.holder_tag, holder);
			} else {
				holder = (RubbishItemHolder) oView.getTag(R.id.holder_tag);
			}
			
			//懒加载
			if (!getLogoPath(slide).equals(holder.logoPath)) {
				// Row content is rebound only when the slide's logo path differs from the one last
				// bound to this recycled row. The row is reset first. A matching path skips every
				// image, text and badge update.
				ViewUtil.resetView(oView, 0);
				holder.logoPath = getLogoPath(slide);

				holder.typeBadge.setVisibility(isFilm(slide) ? View.VISIBLE : View.INVISIBLE);
				ImageLoader2.displayImage(holder.thumbView, holder.logoPath, 
						null, R.drawable.jpg_bg_vframe_default, false);
				
                // Uses the slide's own user icon when it has one; otherwise it falls back to the
                // current user's stored icon from UserDao.
                if (ListUtil.isNotEmpty(getUserIconUrl(slide))) {
                    ImageLoader2.displayImage(holder.iconView, getUserIconUrl(slide),
                            null, R.drawable.avatar_default, false);
                } else {
                    ImageLoader2.displayImage(holder.iconView, UserDao.getInstance().findByUserId(LoginChecker.getCurrentUserId(), 1).getIcon(),
                            null, R.drawable.avatar_default, false);
                }
				holder.titleView.setText(getSlideName(slide));
				// A slide with no delete time gets the current time here, so getRemainingText
				// treats it as just deleted and shows 7 days. Nothing is saved at this point; only
				// the in-memory slide changes.
				if (slide.getDeleteAt() == null) {
					slide.setDeleteAt(new Date());
				}
				holder.subtitleView.setText(getRemainingText(slide));
			}
			
			// A new listener is attached on every bind because recycled rows change position. It
			// captures the position, not the slide, and resolves the slide only when tapped.
			holder.deleteButton.setOnClickListener(new DeleteConfirmListener(position));

			onBindItem(holder, slide);
			
			return oView;
		}
		
		/**
		 * Turns the time since deletion into whole days left out of seven. Under one day shows 7,
		 * one to two days shows 6, and so on down to six to seven days, which shows 1. Example: 30
		 * hours is 108,000,000 ms, which lies between one and two days, so 6 is shown. Each range
		 * excludes its bounds, so an elapsed time exactly on a day boundary, seven days or more,
		 * or a null delete time returns an empty string.
		 */
		private String getRemainingText(Slide slide) {
			String remainingText = "";
			if (slide.getDeleteAt() != null) {
				long leftTime = System.currentTimeMillis() - slide.getDeleteAt().getTime();
				if (leftTime < 1000 * 60 * 60 * 24) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 7 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 && leftTime < 1000 * 60 * 60 * 24 * 2) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 6 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 * 2 && leftTime < 1000 * 60 * 60 * 24 * 3) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 5 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 * 3 && leftTime < 1000 * 60 * 60 * 24 * 4) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 4 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 * 4 && leftTime < 1000 * 60 * 60 * 24 * 5) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 3 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 * 5 && leftTime < 1000 * 60 * 60 * 24 * 6) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 2 + MyApplication.getResString(R.string.j_unit_day);
				} else if (leftTime > 1000 * 60 * 60 * 24 * 6 && leftTime < 1000 * 60 * 60 * 24 * 7) {
					remainingText = MyApplication.getResString(R.string.j_h_remaining_days) + 1 + MyApplication.getResString(R.string.j_unit_day);
				}
			}
			return remainingText;
		}
	}
	
	/**
	 * Handles the row's delete button. After confirmation it erases the slide through its DAO and
	 * removes it from rubbishSlides right away on the UI thread, with no server call.
	 */
	class DeleteConfirmListener implements View.OnClickListener {

		private int position;

		public DeleteConfirmListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The slide is fetched when the button is tapped, before the dialog opens, so the
			// dialog keeps acting on that same slide even if the list changes while it is open.
			final Slide slide = rubbishSlides.get(position);
			final Dialog dialog = new Dialog(context, R.style.theme_start_activity);
			dialog.setContentView(R.layout.dialog_title_content);

			Button backButton = (Button) dialog.findViewById(R.id.back);
			Button deleteButton = (Button) dialog.findViewById(R.id.delete);
			
			TextView oTitle = (TextView) dialog.findViewById(R.id.title);
			oTitle.setText(MyApplication.getResString(R.string.delete_slide_permanently));
			TextView oMessage = (TextView) dialog.findViewById(R.id.message);
			oMessage.setText(MyApplication.getResString(R.string.delete_slide_permanently_warning));

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing by object rather than by index drops exactly the chosen slide, even
					// if positions shifted while the dialog was open. notifyDataSetChanged then
					// redraws the grid and checks the empty state again.
					if (slide instanceof Video) {
						VideoDao.getInstance().delete((Video) slide);
					} else if (slide instanceof Album) {
						AlbumDao.getInstance().delete((Album) slide);
					}
					rubbishSlides.remove(slide);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			AppUtil.safeShow(dialog);
		}
	}
	
	/**
	 * Clears the delete flag of a Video or an Album on a background thread while a progress dialog
	 * is shown. Other slide kinds are ignored and no dialog appears. On success the UI thread
	 * clears the delete time and removes the slide from rubbishSlides. On failure it shows a
	 * failure toast and the slide stays in the list.
	 */
	public void deletePermanently(final Slide slide) {
		if (slide instanceof Video) {
			final Dialog progressDialog = AppUtil.showProgressDialog((Activity) context, MyApplication.getResString(R.string.deleting_slide));
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(
						String... arg0) {
					// Runs on a background thread and mutates the shared slide object before the
					// result is known; the flag is set back and nothing is saved when it fails.
					slide.setDeleteFlag(false);
					boolean ok;
					// Only type 4 videos are sent to the server through LoginChecker.updateVideo.
					// Types 5 and 13 count as success without a server call, and every other type
					// fails. The local record is written only when the result is success.
					if (slide.getSlideType() == 4) {
						ok = LoginChecker.updateVideo((Video) slide);
					} else if (slide.getSlideType() == 5 || slide.getSlideType() == 13) {
						ok = true;
					} else {
						ok = false;
					}
					if (ok) {
						VideoDao.getInstance().createOrUpdate((Video) slide);
					} else {
						slide.setDeleteFlag(true);
					}
					return ok;
				}

				@Override
				protected void onPostExecute(Boolean success) {//doInBack执行完成中断自动调用，success等于doInBack的返回值
					onDeleted(success);
				}
	
				// Runs on the UI thread. The progress dialog is dismissed on both paths, while the
				// adapter is refreshed only on success.
				protected void onDeleted(Boolean success) {
					if (success) {
						slide.setDeleteAt(null);
						rubbishSlides.remove(slide);
						adapter.notifyDataSetChanged();
						AppUtil.safeDismiss(progressDialog);
					} else {
						AppUtil.safeDismiss(progressDialog);
						ToastUtil.show(context, MyApplication.getResString(R.string.failed_to_delete_slide));
					}
				}
			}.execute();
		} else if (slide instanceof Album) {
			final Dialog progressDialog = AppUtil.showProgressDialog((Activity) context, MyApplication.getResString(R.string.deleting_slide));
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(
						String... arg0) {
					// The album is saved locally with its flag cleared before the type check,
					// whatever the outcome. Type 6 then goes to the server through
					// LoginChecker.updateAlbum, type 7 succeeds without a call, and other types
					// fail.
					slide.setDeleteFlag(false);
					AlbumDao.getInstance().createOrUpdate((Album) slide);
					if (slide.getSlideType() == 6) {
						return LoginChecker.updateAlbum((Album) slide);
					} else if (slide.getSlideType() == 7) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean success) {//doInBack执行完成中断自动调用，success等于doInBack的返回值
					onDeleted(success);
				}
	
				protected void onDeleted(Boolean success) {
					if (success) {
						slide.setDeleteAt(null);
						rubbishSlides.remove(slide);
						adapter.notifyDataSetChanged();
						AppUtil.safeDismiss(progressDialog);
					} else {
						AppUtil.safeDismiss(progressDialog);
						ToastUtil.show(context, MyApplication.getResString(R.string.failed_to_delete_slide));
					}
				}
			}.execute();
		}
	}
}
