/*
 * Collects the fields of a new routine for one post and submits it in the background. The caller
 * must pass a "post_id" int and a serialized PostBar "post", or the screen closes. Every edit in
 * the six inputs goes through afterTextChanged to updateSaveState, which marks the save view
 * selected only when all are filled; the two time views are filled from a date-time picker via
 * formatDate. submitRoutine re-checks every field, compares the times with parseDateTime, fills
 * the routine and calls LoginChecker.createRoutine off the main thread, opening
 * RoutineInfoActivity on success.
 */
package cn.galvivo.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.Routine;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.DateTimePickerDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发布活动
 */
public class RoutineCreateActivity extends BaseActivity implements TextWatcher, View.OnClickListener{
	private Dialog progressDialog;
	
	private TextView saveView;
	private Button cancelButton;
	
	private EditText themeInput;
	private TextView endTimeView;
	private TextView startTimeView;
	private EditText addressInput;
	private EditText descInput;
	private EditText phoneInput;
	
	private Integer postId;
	private PostBar post;
	
	/**
	 * One Routine instance is reused: onCreate sets its post id and each submission overwrites its
	 * other fields before the background call reads it.
	 */
	private Routine routine = new Routine();

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_create);
		
		// -1 is the default when the extra is absent and is treated as missing.
		postId = getIntent().getIntExtra("post_id", -1);
		post = (PostBar) getIntent().getSerializableExtra("post");
		// finish() does not return from onCreate; the view binding below still runs on this path.
		if (postId == -1 || post == null) {
			finish();
		} else {
			routine.setPostId(postId);
		}
		
		saveView = (TextView) findViewById(R.id.savaroutine);		
		cancelButton = (Button) findViewById(R.id.cancel);
		
		themeInput = (EditText) findViewById(R.id.routine_theme);
		endTimeView = (TextView) findViewById(R.id.text);
		startTimeView = (TextView) findViewById(R.id.starttime);
		addressInput = (EditText) findViewById(R.id.address);
		descInput  = (EditText) findViewById(R.id.description);
		phoneInput = (EditText) findViewById(R.id.contact);
		
		themeInput.addTextChangedListener(this);
		// The time views carry text watchers too, so text set by the picker also refreshes the
		// save state.
		endTimeView.addTextChangedListener(this);
		startTimeView.addTextChangedListener(this);
		addressInput.addTextChangedListener(this);
		phoneInput.addTextChangedListener(this);
		descInput.addTextChangedListener(this);
		saveView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == saveView) {
			this.submitRoutine();
		} else if (v == cancelButton) {
			finish();
		} else if (v == endTimeView) {
			showDateTimePicker(endTimeView);
		} else if (v == startTimeView) {
			showDateTimePicker(startTimeView);
		}
	}
	
	private void showDateTimePicker(final TextView target){
		// The picker is constructed with the current time rather than with the target's existing
		// text.
		DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(RoutineCreateActivity.this, System.currentTimeMillis());
        dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
        @Override
        public void onDateTimeSet(AlertDialog dialog, long date) {
        	// formatDate writes the "yyyy-MM-dd HH:mm" text that parseDateTime later reads back in
        	// submitRoutine.
        	target.setText(formatDate(date));
        }
      });
        dateTimePickerDialog.show();
	}

	private void submitRoutine(){
		String theme = themeInput.getText().toString();
		String endTime = endTimeView.getText().toString();
		String startTime = startTimeView.getText().toString();
		String address = addressInput.getText().toString();
		String desc = descInput.getText().toString();
		String contact = phoneInput.getText().toString();
	
		// Checks run in the order theme, end time, start time, time order, address, description,
		// contact; the first failure shows its toast and returns without submitting.
		if (ListUtil.isEmpty(theme)) {
			saveView.setSelected(false);
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_theme_empty_tip));
			return;
		} else if (ListUtil.isEmpty(endTime)) {
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_end_dt_tip));
			saveView.setSelected(false);
			return;
		} else if (ListUtil.isEmpty(startTime)) {
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_start_dt_tip));
			saveView.setSelected(false);
			return;
		} else if(parseDateTime(startTime) - parseDateTime(endTime) >= 0){
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_end_dt_can_not_early_then_routine_start_dt_tip));
			return;
		} else if (ListUtil.isEmpty(address)) {
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_address_null_tip));
			saveView.setSelected(false);
			return;
		} else if (ListUtil.isEmpty(desc)) {
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_desc_text_null_tip));
			saveView.setSelected(false);
			return;
		} else if (ListUtil.isEmpty(contact)) {
			ToastUtil.show(RoutineCreateActivity.this, getString(R.string.routine_contact_phone_null_tip));
			saveView.setSelected(false);
			return;
		} else {
			// The dialog is kept in a field so onPostExecute can dismiss it once the request
			// returns.
			progressDialog = AppUtil.showProgressDialog(RoutineCreateActivity.this, getString(R.string.saving_wait));
			routine.setTheme(theme);
			routine.setEndTime(endTime);
			routine.setAddress(address);
			routine.setDesc(desc);
			routine.setPhone(contact);
			routine.setStartTime(startTime);
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... arg0) {
					// Runs on a worker thread and reads the routine object that the UI thread
					// filled just before execute().
					return LoginChecker.createRoutine(routine);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					AppUtil.safeDismiss(progressDialog);
					// Success opens the detail screen for the same post; this screen is not
					// finished in either case.
					if (result) {
						ToastUtil.show(getApplicationContext(), getString(R.string.routine_create_success));
						Intent intent = new Intent(getApplicationContext(), RoutineInfoActivity.class);
						intent.putExtra("post", post);
						// The id is read from the routine object after the background call has
						// returned.
						intent.putExtra("routine_id", routine.getId());
						startActivity(intent);
					} else {
						ToastUtil.show(getApplicationContext(), getString(R.string.routine_create_failed));
					}
				}
			}.execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Fires for every change in any of the six watched views.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateSaveState();
	}
	
	/**
	 * The selected state only signals that all six fields are non-empty and does not block clicks;
	 * submitRoutine validates again, including the time order that this method does not check.
	 */
	private void updateSaveState() {
		String theme = themeInput.getText().toString();
		String endTime = endTimeView.getText().toString();
		String startTime = startTimeView.getText().toString();
		String address = addressInput.getText().toString();
		String desc = descInput.getText().toString();
		String contact = phoneInput.getText().toString();
	
		if (ListUtil.isEmpty(theme)) {
			saveView.setSelected(false);
		} else if (ListUtil.isEmpty(endTime)) {
			saveView.setSelected(false);
		} else if (ListUtil.isEmpty(startTime)) {
			saveView.setSelected(false);
		} else if (ListUtil.isEmpty(address)) {
			saveView.setSelected(false);
		} else if (ListUtil.isEmpty(desc)) {
			saveView.setSelected(false);
		} else if (ListUtil.isEmpty(contact)) {
			saveView.setSelected(false);
		} else {
			saveView.setSelected(true);
		}
	}
	
	/**
	 * Formats epoch milliseconds with minute precision, dropping seconds.
	 */
	public static String formatDate(Long time) {
		 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		  String ts = sdf.format(time);
		  return ts;
	}
	
	/**
	 * Returns epoch milliseconds, or 0 when the text does not match "yyyy-MM-dd HH:mm"; the
	 * seconds part of the result is 0 because the pattern has none.
	 */
	public static long parseDateTime(String text) {
	    long time = 0;
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
	    try {
	        Date date = formatter.parse(text);
	        time = date.getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return time;
	}
}
