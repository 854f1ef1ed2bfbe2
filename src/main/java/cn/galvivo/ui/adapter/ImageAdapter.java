/*
 * SimpleAdapter whose view binder handles image views itself. A Drawable value is set directly,
 * and a String value is loaded with ImageLoader, passing 0 as its int argument. Every other view
 * or value type returns false, which leaves binding to SimpleAdapter's default handling.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class ImageAdapter extends SimpleAdapter{

	private Context context;

	public ImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object o, String s) {
				if ((view instanceof ImageView) && o instanceof Drawable) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) o);
					return true;
				} else if ((view instanceof ImageView) && o instanceof String) {
					ImageView iv = (ImageView) view;
					ImageLoader.loadImageWithDefaults(ImageAdapter.this.context, (String) o, 0, iv);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Adds nothing to the inherited row building; all binding happens in the binder set in the
	 * constructor.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		return v;
	}
}
