/*
 * Extends VideoDetailView: after the parent's initViews setup, it also finds the post action bar
 * with id detail_post_bar and keeps a reference to it.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.R;

public class PostVideoDetailView extends VideoDetailView {
    private View postActionBar;

	public PostVideoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostVideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initViews() {
		super.initViews();
		postActionBar = findViewById(R.id.detail_post_bar);
	}


	
}
