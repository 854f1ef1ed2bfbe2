/*
 * Shows one of three rule panels, chosen by the "type" intent extra: integral, vote or routine.
 * Only the routine panel is filled from data. Its ListView uses RuleAdapter, which reads the
 * shared rules field that onCreate sets from the PostBar passed as the "post_bar" extra before it
 * attaches the adapter. Any other type value leaves all three panels at the visibility set in the
 * layout.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.ListUtil;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class RuleActivity extends BaseActivity {

	private List<String> rules;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		type = getIntent().getStringExtra("type");
		PostBar bar = (PostBar) getIntent().getSerializableExtra("post_bar");
		View integralRuleView = this.findViewById(R.id.integral_rule);
		View voteRuleView = this.findViewById(R.id.vote_rule);
		ListView routineRuleView = (ListView) this.findViewById(R.id.routine_rule);
		if (bar != null) {
			rules = bar.getRules();
			// RuleAdapter.getCount calls rules.size(), so a list that ListUtil reports as empty is
			// replaced by a new empty list before the adapter is attached. Without a bar extra the
			// adapter is never set, and the routine list stays blank even when it is shown.
			if (ListUtil.isEmpty(rules)) {
				rules = new ArrayList<String>();
			}
			routineRuleView.setAdapter(new RuleAdapter());
		}
		if ("integral".equals(type)) {
			integralRuleView.setVisibility(View.VISIBLE);
		} else if ("vote".equals(type)) {
			voteRuleView.setVisibility(View.VISIBLE);
		} else if ("routine".equals(type)) {
			routineRuleView.setVisibility(View.VISIBLE);
		}
	}

	class RuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rules.size();
		}

		public String getRule(int position) {
			return rules.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getRule(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View oView, ViewGroup parent) {
			String rule = getRule(position);
			RuleItemHolder holder;
			// Rows are recycled. A new row is inflated and its TextView is cached in a holder
			// stored as the view's tag. A reused row takes its holder back from that tag, so only
			// the text is rebound for each position.
			if (oView == null) {
				holder = new RuleItemHolder();
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				oView = inflater.inflate(R.layout.rule_item, parent, false);
				holder.textView = (TextView) oView.findViewById(R.id.rule);
				oView.setTag(holder);
			} else {
				holder = (RuleItemHolder) oView.getTag();
			}
			holder.textView.setText(rule);
			return oView;
		}

		class RuleItemHolder {
			TextView textView;
		}
	}

}
