/*
 * Lets the user pick a font size on a seek bar and returns it to the caller. The incoming "size"
 * extra is scaled to seek bar progress. User moves then overwrite the stored value with raw
 * progress. Confirm scales it back into a RESULT_OK intent and finishes, while back finishes
 * without setting a result.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.galvivo.application.BaseActivity;

import cn.galvivo.R;

public class FontSizeActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Holds the caller's size only until the seek bar reports a change. After that it holds raw
	 * progress, which saveFontSize converts back.
	 */
	private int				fontSize;
	private ImageView       backButton;
	private ImageView		confirmButton;
	private SeekBar			sizeSeekBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_fontsize);   
		this.overridePendingTransition(R.anim.push_up_in, 2131034161);
		Intent param = this.getIntent();
		fontSize = param.getIntExtra("size", 0);
        this.findViewById(R.id.root_panel).setOnClickListener(this);
		backButton = (ImageView) this.findViewById(R.id.back_button);
		confirmButton = (ImageView) this.findViewById(R.id.next_button);
		sizeSeekBar = (SeekBar) this.findViewById(R.id.font_size_seek_bar);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		// Size 2 becomes progress 50. When the value changes, setting progress fires
		// onProgressChanged, which switches fontSize into progress units.
		sizeSeekBar.setProgress(fontSize * 100 / 4);
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton)
		{
			this.finish();
		}
		else if (v == confirmButton)
		{
			this.saveFontSize();
			this.finish(); 
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		fontSize = progress;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void saveFontSize()
	{
		Intent data = new Intent();
		// Integer division truncates: progress 50 gives 2, and progress 37 gives 148 / 100 = 1.
		data.putExtra("size", fontSize * 4 / 100);
    	this.setResult(RESULT_OK, data);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(2131034161, R.anim.push_down_out);
	}
}
