/*
 * Base for preview views that build their content in initView, which every constructor calls from
 * inside the superclass constructor.
 */
package cn.galvivo.adapter.render;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class PreviewBoxView extends RelativeLayout implements View.OnClickListener {

	protected ImageView playButton;
	protected Handler handler;

	public PreviewBoxView(Context context) {
		super(context);
		initView(context);
	}

	public PreviewBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PreviewBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Runs before a subclass's field initializers, so fields set here must be declared without an
	 * initializer, or they are overwritten.
	 */
	protected abstract void initView(Context context);
}
