/*
 * Adapter showing photo thumbnails, capped at the first twelve photos. Tapping any thumbnail opens
 * PhotoDisplayActivity with the full photo list and the tapped index.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ui.activity.PhotoDisplayActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Context context;
	private List<Photo> photos;

	public PhotoAdapter(Context context) {
		this.context = context;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	// shows at most 12 photos
	@Override
	public int getCount() {
		// A null list gives zero. Example: 20 photos give 12 rows, and 5 photos give 5.
		return photos != null ? (photos.size() > 12 ? 12 : photos.size()) : 0;
	}

	@Override
	public Photo getItem(int i) {
		return photos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Photo photo = getItem(i);
		PhotoViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(2131560447, viewGroup, false);
			holder = new PhotoViewHolder();
			holder.imageView = (ImageView) view.findViewById(2131363174);
			view.setTag(holder);
		}else {
			holder = (PhotoViewHolder) view.getTag();
		}
		// Loads only when the URL differs from the one this recycled row last requested, so
		// rebinding the same photo does not reload it. A fresh holder's logoUrl is null, so its
		// first bind always loads.
		if (!photo.logo_url.equals(holder.logoUrl)) {
			holder.logoUrl = photo.logo_url;
			ImageLoader.loadImageNoPlaceholder(context, holder.logoUrl, 2131233922, holder.imageView);
		}
		return view;
	}

	@SensorsDataInstrumented
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(context, PhotoDisplayActivity.class);
		// The whole list is sent, including photos past the twelfth, and i indexes into it. The
		// cast requires the list to be an ArrayList.
		intent.putExtra("photos", (ArrayList<Photo>) photos);
		intent.putExtra("position", i);
		context.startActivity(intent);
		SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
	}

	public class PhotoViewHolder {
		private ImageView imageView;
		/**
		 * URL last requested for this row, compared on each bind to skip reloading.
		 */
		private String logoUrl;
	}
}
