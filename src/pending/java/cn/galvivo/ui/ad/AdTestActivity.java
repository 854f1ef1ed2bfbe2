/*
 * Lists a fixed set of ad type labels and starts a matching demo when a row is tapped. onCreate
 * builds adSdk from the application context and an app id, then fills the ListView through
 * AdTypeAdapter. Taps go to ItemClickListener. For the "Common", NATIVE and CARD labels it opens
 * NativeVideoActivity1 with the chosen label. For SPLASH labels it calls SplashVideoGeneral, which
 * hands adSdk a word list, the activity itself and the splash ad id.
 */
package cn.galvivo.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvivo.BaseActivity;
import cn.galvivo.R;

import java.util.ArrayList;

public class AdTestActivity extends BaseActivity implements com.veltanex.sdk.a_2
{

	/**
	 * The position of a tapped row indexes this array, and each label's wording decides which
	 * branch of onItemClick handles it.
	 */
	private String[] adTypes = new String[] { "Common", "CARD_VIDEO_GENERAL", "CARD_VIDEO_PULLDOWN", "CARD_ANIMATION_GENERAL", "CARD_IMAGE_GENERAL", "CARD_ANIMATION_CUSTOMCARD", "SPLASH2_VIDEO_GENERAL_L", "SPLASH2_VIDEO_GENERAL_P", "SPLASH2_VIDEO_ROTATE", "SPLASH2_IMAGE_GENERAL_P", "NATIVE_VIDEO", "NATIVE_ANIMATION", "NATIVE_IMAGE" };
	private com.veltanex.sdk.b adSdk;
	private String splashType;
	private Context context;
	private ListView listView;
	private AdTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ad_test);
		context = AdTestActivity.this;
		// Built once per activity from the application context, AdConstants.APP_ID and the flag
		// true; SplashVideoGeneral reuses this instance.
		adSdk = new com.veltanex.sdk.b(getApplicationContext(), AdConstants.APP_ID, true);
		initViews();

	}

	private void initViews()
	{
		listView = (ListView) findViewById(R.id.adtype_list_view);
		setupList();
	}

	private void setupList()
	{
		adapter = new AdTypeAdapter(adTypes, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			// These are separate ifs, not else-if, but each label in adTypes matches exactly one
			// of them. For example, "Common" contains none of the three words and
			// "CARD_VIDEO_PULLDOWN" contains only CARD. "Common" is sent under
			// AdConstants.EXTRA_AD_TYPE, while the other branches use the literal key "adtype".
			if (adTypes[position].equals("Common"))
			{
				Intent intent = new Intent(context, NativeVideoActivity1.class);
				intent.putExtra(AdConstants.EXTRA_AD_TYPE, "Common");
				// SINGLE_TOP makes Android reuse a NativeVideoActivity1 already at the top of the
				// task instead of stacking another on repeated taps.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			if (adTypes[position].contains("NATIVE"))
			{
				Intent intent = new Intent(context, NativeVideoActivity1.class);
				intent.putExtra("adtype", adTypes[position]);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

			if (adTypes[position].contains("CARD"))
			{
				Intent intent = new Intent(context, NativeVideoActivity1.class);
				intent.putExtra("adtype", adTypes[position]);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			if (adTypes[position].contains("SPLASH"))
			{
				splashType = adTypes[position];
				SplashVideoGeneral(view);
			}

		}
	}

	class AdTypeAdapter extends BaseAdapter
	{

		private Context context;
		private String[] labels;
		private LayoutInflater inflater;

		public AdTypeAdapter(String[] labels, Context context)
		{
			this.context = context;
			this.labels = labels;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return labels.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, boxed as an Integer, not the label.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if (convertView == null)
			{
				// A row is inflated and its TextView looked up only when no recycled view is
				// offered; the holder is kept as the view's tag so reused rows skip findViewById.
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ad_list_item, null);

				viewHolder.title = (TextView) convertView.findViewById(R.id.ad_label_name);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(labels[position]);

			return convertView;
		}

		class ViewHolder
		{
			TextView title;
		}

	}

	public void SplashVideoGeneral(View view)
	{
		// The list of "cars" and "money" is passed first, then the activity, then
		// AdConstants.SPLASH_AD_ID.
		ArrayList<String> types = new ArrayList<String>();
		types.add("cars");
		types.add("money");

		adSdk.a(types);
		adSdk.a(this);
		adSdk.a(AdConstants.SPLASH_AD_ID);

	}

	@Override
	public void a(boolean loaded)
	{
	}

	@Override
	public void a()
	{
		Toast.makeText(AdTestActivity.this, "Ad clicked!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void b()
	{

	}

	@Override
	public void c()
	{
		Toast.makeText(AdTestActivity.this, "No ad found!", Toast.LENGTH_LONG).show();
	}

}
