/*
 * Adapter showing a list of countries by name. Each row shows an extra image only when the country
 * has a non-empty nested country list. Row clicks, except at position 0, are passed to the
 * OnCountrySelectListener given at construction.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.bean.Country;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Context context;
	private List<Country> countries;
	private OnCountrySelectListener selectListener;

	public CountryAdapter(Context context, OnCountrySelectListener selectListener) {
		this.context = context;
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getItem is never called on a missing list.
		return ValidationUtils.isCollectionNotEmpty(countries) ? countries.size() : 0;
	}

	@Override
	public Country getItem(int i) {
		return countries.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CountryViewHolder viewHolder;
		// A new row caches its two views in a holder stored as the view's tag. Recycled rows read
		// the holder back instead of searching the layout again.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(2131559438, viewGroup, false);
			viewHolder = new CountryViewHolder();
			viewHolder.nameView = view.findViewById(2131362802);
			viewHolder.flagView = view.findViewById(2131366577);
			view.setTag(viewHolder);
		}else {
			viewHolder = (CountryViewHolder) view.getTag();
		}
		Country country = getItem(i);
		viewHolder.nameView.setText(country.getName());
		if (ValidationUtils.isCollectionNotEmpty(country.getCountryList())) {
			viewHolder.flagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.flagView.setVisibility(View.GONE);
		}
		return view;
	}

	@SensorsDataInstrumented
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored. The item is read through the list view's own adapter, so position
		// counts rows as that adapter sees them rather than indexing this list directly.
		if (position != 0) {
			Country country = (Country) parent.getAdapter().getItem(position);
			selectListener.onItemClick(country);
		}
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}

	public class CountryViewHolder {

		private TextView nameView;
		private ImageView flagView;
	}

	/**
	 * Receives the country picked by a row click.
	 */
	public interface OnCountrySelectListener {

		void onItemClick(Country country);
	}
}
