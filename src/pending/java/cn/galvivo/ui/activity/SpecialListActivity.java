/*
 * Lists the specials passed in the "specialList" extra under the title from the "title" extra.
 * Tapping an item, whose tag is its position, opens MaterialInfoActivity for that special's id,
 * and the back button closes the screen. The adapter is attached to an empty list first and the
 * extras are then copied into that same list.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.adapter.SpecialAdapter;
import cn.galvivo.bean.material.Special;
import cn.galvivo.ui.activity.slide.MaterialInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SpecialListActivity extends Activity implements View.OnClickListener {

	private ListView specialListView;
	
	private List<Special> specials;
	
	private SpecialAdapter specialAdapter;

	private TextView titleView;
	
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_list);
		specialListView = (ListView) findViewById(R.id.special_list_view);
		
		// The adapter keeps this list object, so the extras are added to it rather than assigned
		// as a new list.
		specials = new ArrayList<Special>();
		specialAdapter = new SpecialAdapter(this, specials);
		specialAdapter.setClickListener(this);
		specialListView.setAdapter(specialAdapter);
		
		// The extra is cast without a check; when it is absent, the list stays empty.
		ArrayList<Special> tempSpecials = (ArrayList<Special>) getIntent().getSerializableExtra("specialList");
		title = getIntent().getStringExtra("title");
		if (tempSpecials != null) {
			specials.addAll(tempSpecials);
			Log.d("size", specials.size() + "");
			specialAdapter.notifyDataSetChanged();
		}
		
		ImageView backButton = (ImageView) findViewById(R.id.special_list_back_button);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.special_list_title);
		// A null or empty title leaves the text that the layout already sets.
		if ((title != null) && (!title.equals(""))) {
			titleView.setText(title);
		}

	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Tagged views are list items whose Integer tag is their position; untagged views are
		// handled by id.
		if (tag != null) {
			if (tag instanceof Integer) {
				int position = (Integer) tag;
				// An empty list opens nothing even if an item view reports a position.
				if (specials.size() > 0) {
					Intent intent = new Intent(this, MaterialInfoActivity.class);
					intent.putExtra("item_id", specials.get(position).getId());
					startActivity(intent);
				}
			}
		} else {
			int id = v.getId();
			switch (id) {
			case R.id.special_list_back_button:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
