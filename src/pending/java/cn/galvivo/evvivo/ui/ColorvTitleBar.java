/*
 * A title bar that inflates a layout holding a title, left and right buttons and a dividing line,
 * then styles each part from optional XML attributes. Tapping the left button finishes the hosting
 * Activity, and every click is reported to the Sensors Data auto-track helper. The right button's
 * width depends on the length of its text, so setRightBtnText reapplies that sizing whenever the
 * text changes. Setters let callers restyle the parts after construction.
 */
package cn.galvivo.evvivo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import drawable.UploadManager;

public class ColorvTitleBar extends RelativeLayout implements View.OnClickListener {
	public TextView titleText;
	public Button leftButton;
	public Button rightButton;
	public View rootView;
	public RelativeLayout titleBox;
	public View splitLine;
	public ColorvTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In layout preview nothing is inflated, so every view field stays null in edit mode.
		if (this.isInEditMode()) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.title_bar, this, true);
		titleText = (TextView) findViewById(R.id.topBarTitleTv);
		leftButton = (Button) findViewById(R.id.topBarLeftBtn);
		rightButton = (Button) findViewById(R.id.topBarRightBtn);
		rootView = findViewById(R.id.top_bar_root_view);
		titleBox = (RelativeLayout) findViewById(R.id.rl_title_box);
		splitLine = findViewById(R.id.line);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorvTitleBar);
		
		if (array.hasValue(R.styleable.ColorvTitleBar_titles)) {
			CharSequence title = array.getText(R.styleable.ColorvTitleBar_titles);
			titleText.setText(title);
		}
		if (array.hasValue(R.styleable.ColorvTitleBar_backgroundColor)) {
			int backgroudColor = array.getColor(R.styleable.ColorvTitleBar_backgroundColor, getResources().getColor(R.color.v4_outstanding));
			rootView.setBackgroundColor(backgroudColor);
		}
		if (array.hasValue(R.styleable.ColorvTitleBar_titleColor)) {
			int textColor = array.getColor(R.styleable.ColorvTitleBar_titleColor, getResources().getColor(R.color.white));
			titleText.setTextColor(textColor);
			rightButton.setTextColor(textColor);
			leftButton.setTextColor(textColor);
		}
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's
		// current bounds. The icon passes through tintDrawable first.
		if (array.hasValue(R.styleable.ColorvTitleBar_leftBtnImg)) {
			Drawable leftIcon = array.getDrawable(R.styleable.ColorvTitleBar_leftBtnImg);
			leftIcon = tintDrawable(leftIcon);
			leftButton.setCompoundDrawables(leftIcon, null, null, null);
		}
		if (array.hasValue(R.styleable.ColorvTitleBar_leftBtnTitle)) {
			CharSequence title = array.getText(R.styleable.ColorvTitleBar_leftBtnTitle);
			leftButton.setText(title);
		}

		boolean isLeftBtnHiden = array.getBoolean(R.styleable.ColorvTitleBar_leftBtnHidden, false);
		// INVISIBLE keeps the button's space, so hiding it does not shift the title.
		leftButton.setVisibility(isLeftBtnHiden? View.INVISIBLE: View.VISIBLE);
		
		if (array.hasValue(R.styleable.ColorvTitleBar_rightBtnImg)) {
			Drawable rightIcon = array.getDrawable(R.styleable.ColorvTitleBar_rightBtnImg);
			rightIcon = tintDrawable(rightIcon);
			rightButton.setCompoundDrawables(null, null, rightIcon ,null);
		}
		if (array.hasValue(R.styleable.ColorvTitleBar_rightBtnTitle)) {
			CharSequence title = array.getText(R.styleable.ColorvTitleBar_rightBtnTitle);
			rightButton.setText(title);
		}
		if (array.hasValue(R.styleable.ColorvTitleBar_rightBtnTitleColor)) {
			int color = array.getColor(R.styleable.ColorvTitleBar_rightBtnTitleColor, 0);
			rightButton.setTextColor(color);
		}
		// A background for the right button forces its text to white, overriding any
		// rightBtnTitleColor read just above.
		if (array.hasValue(R.styleable.ColorvTitleBar_rightBtnBackground)) {
			Drawable bgDrawable = array.getDrawable(R.styleable.ColorvTitleBar_rightBtnBackground);
			rightButton.setBackground(bgDrawable);
			rightButton.setTextColor(Color.WHITE);
		}
		boolean isReightBtnHiden = array.getBoolean(R.styleable.ColorvTitleBar_rightBtnHidden, false);
		rightButton.setVisibility(isReightBtnHiden? View.INVISIBLE: View.VISIBLE);

		// A left margin switches the title box to left gravity and subtracts 10dp from the given
		// margin. For example, a 16dp attribute yields a 6dp leftMargin.
		if (array.hasValue(R.styleable.ColorvTitleBar_titleMarginLeft)) {
			float marginLeft = array.getDimension(R.styleable.ColorvTitleBar_titleMarginLeft, 1);
			titleBox.setGravity(Gravity.LEFT);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleBox.getLayoutParams();
			layoutParams.leftMargin = (int)(marginLeft - DensityUtils.dp2px(10));
			titleBox.setLayoutParams(layoutParams);
		}

		boolean isSplitLineHidden = array.getBoolean(R.styleable.ColorvTitleBar_lineHidden, false);
		splitLine = findViewById(R.id.line);
		splitLine.setVisibility(isSplitLineHidden? View.GONE: View.VISIBLE);
		if (splitLine.getVisibility() == View.VISIBLE) {
			// Defaults to 1 px. setMinimumHeight only raises the line's minimum and cannot make it
			// shorter than the layout already does.
			float lineHeight = array.getDimension(R.styleable.ColorvTitleBar_lineHeight, 1);
			splitLine.setMinimumHeight((int)lineHeight);
		}

		array.recycle();
		
		// Only the left button gets this listener; callers reach the right button through
		// getRightBtn.
		leftButton.setOnClickListener(this);
		updateRightButtonSize();
	}

	/**
	 * Two-character labels get 56dp, three-character labels get 65dp, and any other length wraps
	 * its content. Height is fixed at 30dp with a 15dp right margin.
	 */
	public final void updateRightButtonSize() {
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int textLenghth = rightButton.getText().toString().length();
		switch (textLenghth) {
			case 2:
				width = DensityUtils.dp2px(56);
				break;
			case 3:
				width = DensityUtils.dp2px(65);
				break;
			default:
				break;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, DensityUtils.dp2px(30));
		params.setMargins(0, 0, DensityUtils.dp2px(15), 0);
		rightButton.setLayoutParams(params);
		rightButton.invalidate();
	}
	
	public final float[] colorMatrix = {
			1f, 0, 0, 0, -50f,
			0, 1f, 0, 0, -50f,
			0, 0, 1f, 0, -50f,
			0, 0, 0, 1f, 0
	};
	/**
	 * Read on each tintDrawable call, so a change affects only icons tinted afterwards.
	 */
	public float iconAlpha = 0.6f;
	/**
	 * Wraps the drawable in UploadManager at iconAlpha. Gray with SRC_IN replaces each visible
	 * pixel's colour while keeping its alpha, so any icon becomes a flat gray silhouette.
	 */
	public final UploadManager tintDrawable (Drawable drawable) {
		UploadManager result = new UploadManager(drawable);
		result.applyAlpha(iconAlpha);
		result.applyColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
		return result;
	}
	
	public Button getLeftBtn() {
		return leftButton;
	}
	
	public Button getRightBtn() {
		return rightButton;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// The bar's Context is cast to Activity, so the bar must be inflated with an Activity
		// context.
		if (view == leftButton) {
			((Activity)getContext()).finish();
		}
		// Runs for every click, including the left button that has just finished the Activity.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	public void setRightBtnText(String text) {
		rightButton.setText(text);
		updateRightButtonSize();
	}
	public void setRightBtnTextColor(int color){
		rightButton.setTextColor(color);
	}
	public void setRightBackground(Drawable drawable){
		rightButton.setBackground(drawable);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setTitleBold(boolean bold) {
		// titleText is null when the constructor returned early in edit mode.
		if (titleText != null) {
			if (bold) {
				titleText.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				titleText.setTypeface(Typeface.DEFAULT);
			}
			titleText.invalidate();
		}
	}

	public void setTitleTextColor(int color){
		titleText.setTextColor(color);
	}
	public void setBackgroudColor(int color){
		rootView.setBackgroundColor(color);
	}
	public void setLeftBtnText(String text){
		leftButton.setText(text);
	}

	public void setLeftBtnTextColor(int color){
		leftButton.setTextColor(color);
	}

	/**
	 * Sets the dividing line's background, so the colour shows even while the line keeps the
	 * height set in the constructor.
	 */
	public void setSplitLineColor(int color){
		splitLine.setBackgroundColor(color);
	}
}
