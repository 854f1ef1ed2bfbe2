/*
 * Hosts a single FeedBackFragment in the container view. It can be opened directly or through
 * PushJumpHandler. On recreation, the fragment the FragmentManager restored is reused instead of a
 * second one being added.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.fragment.FeedBackFragment;

import cn.galvivo.R;

import navigation.PushJumpHandler;

public class FAQActivity extends BaseActivity {

    public FeedBackFragment helpFragment;

    /**
     * The jump flag picks PushJumpHandler.launchIntent over a plain startActivity.
     */
    public static void showActivityInNewTask(Context context, boolean jump) {
        Intent intent = new Intent(context, FAQActivity.class);
        if (jump) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_new);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a restored state can already hold a fragment in the container; on a fresh start the
        // field is still null and the lookup is skipped.
        if (savedInstanceState != null) {
            helpFragment = (FeedBackFragment) fragmentManager.findFragmentById(R.id.container);
        }
        if (helpFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            helpFragment = new FeedBackFragment();
            ft.add(R.id.container, helpFragment);
            // Allowing state loss keeps the commit from throwing if state was already saved; the
            // fragment is added only when none was restored.
            ft.commitAllowingStateLoss();
        }
    }
}
