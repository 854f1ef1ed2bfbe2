/*
 * Hosts two switchable tab fragments, a friends list and a posts list, for the signed-in user, and
 * hands a picked channel and id back to its caller as the activity result. onCreate needs a
 * current user with a server id and passes that id to both fragments as user_id. It reuses any
 * fragments the manager already holds under the tags friends and posts, and shows the friends tab
 * first. Tab clicks go through selectTab, which shows one fragment and hides the other, and
 * returnChannel ends the screen with RESULT_OK.
 */
package cn.galvivo.ui.activity.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.User;

import java.util.ArrayList;
import java.util.List;

public class FriendsAndPostActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private ImageView friendsTab;
    private ImageView postsTab;

    private FragmentManager fragmentManager;

    /**
     * Index order is the tab order: 0 is friends and 1 is posts, which selectTab and the tag
     * choice in onCreate both rely on.
     */
    private List<Fragment> fragments;

    private Fragment friendsFragment;
    private PostsFragment postsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_and_post);

        User user = ApiHandler.getCurrentUser();
        // Without a server id there is no user_id for the fragments, so the screen closes before
        // any view is wired.
        if(user == null || user.getIdInServer() == null) {
            finish();
            return;
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        friendsTab = (ImageView) findViewById(R.id.friends);
        friendsTab.setOnClickListener(this);

        postsTab = (ImageView) findViewById(R.id.posts);
        postsTab.setOnClickListener(this);

        fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putInt("user_id", user.getIdInServer());
        // After recreation the manager already holds fragments under these tags; reusing them
        // keeps the container from gaining duplicates.
        Fragment restoredFriends = getSupportFragmentManager().findFragmentByTag("friends");
        Fragment restoredPosts = getSupportFragmentManager().findFragmentByTag("posts");
        friendsFragment = restoredFriends != null ? restoredFriends : FriendsFragment.newInstance(args);
        postsFragment = restoredPosts != null ? (PostsFragment) restoredPosts : PostsFragment.newInstance(args);

        fragments.add(friendsFragment);
        fragments.add(postsFragment);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Adding a fragment that is already added throws, so only new ones are added here.
            if(!fragment.isAdded()) {
                transaction.add(R.id.container, fragment, i == 0 ? "friends" : "posts");
            }
            // All fragments are hidden and then the first is shown, so the friends tab is the
            // visible one after every create, restored or not.
            transaction.hide(fragment);
        }
        transaction.show(fragments.get(0));
        friendsTab.setSelected(true);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if(view == backButton) {
            finish();
        } else if(view == friendsTab) {
           selectTab(0);
        } else if(view == postsTab) {
            selectTab(1);
        }
    }

    /**
     * Any idx other than 0 or 1 leaves both tabs unselected and hides every fragment.
     */
    private void selectTab(int idx) {
        friendsTab.setSelected(false);
        postsTab.setSelected(false);

        if(idx == 0) {
            friendsTab.setSelected(true);
        } else if(idx == 1) {
            postsTab.setSelected(true);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if(i == idx) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called from FriendsFragment when a row is tapped; the caller reads the channel and id extras
     * in its onActivityResult.
     */
    public void returnChannel(String channel, Integer friendId) {
        Intent data = new Intent();
        data.putExtra("channel", channel);
        data.putExtra("id", friendId);
        setResult(Activity.RESULT_OK, data);

        finish();
    }
}
