/*
 * Hosts a ForwardView in the content root for the logged-in user, loading its data on create,
 * refreshing it on each resume and passing activity results to it. When no user is logged in, the
 * activity finishes at once.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.galvivo.BaseActivity;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ui.view.ForwardView;

import com.umeng.share.R;

public class MyForwardActivity extends BaseActivity
{
	private ForwardView forwardView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_forward);
		if (!LoginChecker.isLoggedIn())
		{
			finish();
		}
		else
		{
			// ForwardView is built in code and bound to this activity before it is added and loads
			// its data.
			ViewGroup contentRoot = (ViewGroup) findViewById(R.id.content_root);
			forwardView = new ForwardView(this);
			forwardView.bindActivity(this);
			contentRoot.addView(forwardView);
			forwardView.loadData(null, true, false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		forwardView.refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		forwardView.handleActivityResult(requestCode, resultCode, data);
	}
}
