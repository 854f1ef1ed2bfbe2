/*
 * Hosts the app's four main tab fragments (home, find, conversations, mine) in one container, plus
 * a publish button that opens the make screen. All four fragments are added once and then only
 * shown or hidden, so switching tabs keeps each fragment's state. On a start flagged "from_start",
 * a preload callback starts a chain of steps: wait in FlowHelper, fetch level info, pass the
 * privacy prompt, then show the level dialog or try user recommendations. If no recommendations
 * come, it binds BackgroundService to check the cache and may open the make screen. While the user
 * is logged in and the screen is visible, a Timer calls refreshMessages every 30 s to update the
 * unread badge. Extras read in onCreate and onNewIntent set selectIndex and makeCollection, which
 * are read later in openMakeActivity and onResume.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.PreloadHandler;
import cn.galvivo.handler.PrivacyHandler;
import cn.galvivo.handler.TokenProvider;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.manager.MessageRefresher;
import cn.galvivo.im.manager.callback.message.MessageListener;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.service.BackgroundService;
import cn.galvivo.service.socket.SocketService;
import cn.galvivo.ui.activity.hanlder.FlowHelper;
import cn.galvivo.modules.main.ui.activity.UserRecommendActivity;
import cn.galvivo.modules.main.ui.fragment.FindFragmentV3;
import cn.galvivo.conversation.MyConversationFragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.ui.fragment.MineFragment;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.RefreshTask;

import com.baidu.mobstat.StatService;
import com.tencent.TIMMessage;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.acra.ACRA;

/**
 * 主Activity
 * 主内容是一个FramentLayout,之后会有4个tab页面:
 * 首页，发现，消息，我
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, RefreshTask.RefreshListener {

    /**
     * Bottom navigation buttons. Their selected state marks the active tab and is changed only in
     * selectTab, apart from homeTab being preset in onCreate.
     */
    private ImageView homeTab;
    private ImageView findTab;
    private ImageView messageTab;
    private ImageView meTab;
    /**
     * Not a tab: clicking it starts Make4Activity directly, with no fragment switch and no cache
     * check.
     */
    private ImageView publishTab;
    /**
     * Dot on the mine tab, shown while notices, reminders or the counts read in
     * refreshMessagePoint are above zero.
     */
    private ImageView remainBadge;
    /**
     * Unread count on the message tab, set by refreshMessageBadge; the text is replaced by a fixed
     * string above 99.
     */
    private TextView newMessageBadge;


    private FragmentManager fragmentManager;
    /**
     * The order is fixed: 0 home, 1 find, 2 conversations, 3 mine. selectTab uses these indexes
     * and refreshMessages casts index 2.
     */
    private List<Fragment> fragments;

    /**
     * Non-null only from a logged-in onResume until onStop; the null check in onResume keeps a
     * second timer from being scheduled.
     */
    private Timer refreshTimer;

    /**
     * Index requested through the "select_index" extra, or -1 when absent. 4 is the only value
     * that leads to opening the make screen (Make4Activity) after the cache check.
     */
    private int selectIndex;
    /**
     * Taken from the "make_collection" extra; it is cleared only once the collection prompt is
     * actually shown in onResume.
     */
    private boolean makeCollection;

    /**
     * Null until bindBackgroundService runs; onDestroy unbinds only when this is set.
     */
    private ServiceConnection backgroundConnection;

    /** Whether the main screen is paused (set in onPause, cleared in onResume); the home tab's pages read it. */
    public boolean mIsOnPause;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colorv);

        //主导航
        homeTab = (ImageView) findViewById(R.id.tab_home);
        // Fragment 0 is shown below, so its button starts selected to match.
        homeTab.setSelected(true);
        homeTab.setOnClickListener(this);

        findTab = (ImageView) findViewById(R.id.tab_find);
        findTab.setOnClickListener(this);

        messageTab = (ImageView) findViewById(R.id.tab_message);
        messageTab.setOnClickListener(this);
        newMessageBadge = (TextView) findViewById(R.id.message_new);

        meTab = (ImageView) findViewById(R.id.tab_me);
        meTab.setOnClickListener(this);
        remainBadge = (ImageView) findViewById(R.id.message_remain);

        publishTab = (ImageView) findViewById(R.id.tab_publish);
        publishTab.setOnClickListener(this);

        //主界面Tab
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        fragments.add(new NewHomeFragment());
        fragments.add(new FindFragmentV3());
        fragments.add(MyConversationFragment.Companion.newInstance());
        fragments.add(new MineFragment());

        // Each fragment is added and hidden in the same transaction, then only the first is shown,
        // so later tab switches are just show and hide calls.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction.add(R.id.container, fragments.get(i));
            fragmentTransaction.hide(fragments.get(i));
        }

        fragmentTransaction.show(fragments.get(0));
        // Commits even if state was already saved, which avoids the IllegalStateException a plain
        // commit would throw at that point.
        fragmentTransaction.commitAllowingStateLoss();

        // Runs after the fragments are added, because select_index 2 goes through selectTab, which
        // needs fragmentManager and the fragment list.
        handleIntent(getIntent());

        AppUtil.startPushWork(getApplicationContext());

        if (getIntent().getBooleanExtra("from_start", false)) {
            // Clearing the flag on this same intent object keeps later reads of getIntent from
            // repeating the preload and service start.
            getIntent().putExtra("from_start", false);
            // check, and with it the level, recommendation and cache steps, runs only once the
            // preload reports back.
            new PreloadHandler(this).load(new ActionCallback() {
                @Override
                public void call(Object... args) {
                    check();
                }
            });
            startService(new Intent(this, SocketService.class));
            app.config.HomeTabsManager.getInstance().loadHomeTabs();  // The home strip as the server gives it
        }

        // Runs on every creation, but the timestamp check limits the actual refresh to once a day.
        refreshCategoryIfStale();
	}

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; cancel does nothing, so the activity stays
        // open.
        ConfirmDialog.showConfirm(MainActivity.this, getString(R.string.quit_colorv), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Start-up chain: after FlowHelper releases the runnable, level info is fetched off the main
     * thread. The privacy prompt is then passed, and the result picks between the level dialog and
     * the recommendation path. The level dialog path ends there, so the recommendation and cache
     * steps run only when the user is logged out or the fetch gave null.
     */
    private void check() {
		runWhenReady(new Runnable() {
			@Override
			public void run() {
                // This Runnable is run at once on the same thread, so the AsyncTask starts from
                // inside the FlowHelper callback.
                new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<String, String, String[]>() {
                            @Override
                            protected String[] doInBackground(String... params) {
                                // showLevelDialog reads index 0 as the title and index 1 as the
                                // content of this array.
                                return ApiHandler.fetchLevelInfo();
                            }

                            @Override
                            protected void onPostExecute(String[] result) {
                                super.onPostExecute(result);
                                final String[] result1 = result;
                                // onPostExecute runs on the main thread, so the privacy dialog and
                                // whatever follows it are created there.
                                runAfterPrompt(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ApiHandler.isLogin() && result1 != null) {
                                            showLevelDialog(result1);
                                        } else {
                                            MainActivity.this.showRecommendUsers();
                                        }
                                    }
                                });
                            }
                        }.execute();
                    }
                }.run();
			}
		});
    }

	/**
	 * Only hands the runnable to FlowHelper; when it runs is decided there.
	 */
	private void runWhenReady(final Runnable runnable) {
		FlowHelper.execute(this, runnable);
	}

	/**
	 * When the privacy notice is due, PrivacyHandler gets the runnable to continue with; otherwise
	 * it runs here at once, and a null runnable is skipped.
	 */
	private void runAfterPrompt(final Runnable runnable) {
		if (Settings.getInstance().needShowPrivacy()) {
            new PrivacyHandler(this).check(runnable);
		} else {
			if (runnable != null) {
				runnable.run();
			}
		}
	}

    /**
     * Expects at least two entries; if either the title or the content is empty, no dialog appears
     * and nothing further happens. The detail link opens MyMedalActivity and then dismisses the
     * dialog.
     */
    private void showLevelDialog(String[] result) {
        final String levelTitle = result[0];
        final String levelContent = result[1];
        if(CollectionUtil.isNotEmpty(levelTitle) && CollectionUtil.isNotEmpty(levelContent)) {
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.level_dialog);

            TextView txtTitle = (TextView)dialog.findViewById(R.id.title);
            TextView content = (TextView)dialog.findViewById(R.id.content);
            TextView detail = (TextView)dialog.findViewById(R.id.detail);

            txtTitle.setText(levelTitle);
            content.setText(levelContent);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MyMedalActivity.class);
                    startActivity(intent);
                    AppUtil.safeDismiss(dialog);
                }
            });

            AppUtil.safeShow(dialog);
        }

    }

    private void showRecommendUsers() {
        new AsyncTask<String, String, Boolean>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes such fields
            // visible across that hand-off.
            private List recommendUsers;
            @Override
            protected Boolean doInBackground(String... params) {
                if (ApiHandler.isLogin()) {
                    // When logged out the list stays null, so the check below gives false and the
                    // cache check runs instead.
                    recommendUsers = ApiHandler.fetchRecommendUsers();
                }
                return CollectionUtil.isNotEmpty(recommendUsers) ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean canRecommend) {
                if(canRecommend) {
                    Intent intent = new Intent(MainActivity.this, UserRecommendActivity.class);
                    Bundle bundle = new Bundle();
                    // The list goes to UserRecommendActivity as a Serializable under "list"; in
                    // that case the cache check and make screen are not reached.
                    bundle.putSerializable("list", (Serializable) recommendUsers);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    bindBackgroundService();
                }
            }
        }.execute();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection is kept in a field
     * so onDestroy can unbind it.
     */
    private void bindBackgroundService() {
        final Intent intent = new Intent(MainActivity.this, BackgroundService.class);
        backgroundConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                final BackgroundService.CacheBinder cacheBinder = (BackgroundService.CacheBinder)binder;
                // Over the limit, the user chooses between two paths. OK resets the cache size and
                // opens ClearEntryActivity, without the make screen. Cancel doubles the limit and
                // continues to openMakeActivity. Under the limit, it goes straight on to
                // openMakeActivity.
                if (cacheBinder.isOverLimit()) {
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView title = (TextView)dialog.findViewById(R.id.title);
                    title.setText(MyApplication.getResString(R.string.hint));
                    TextView content = (TextView)dialog.findViewById(R.id.content);
                    // The message is three parts joined: the prefix string, the binder's limit
                    // text, then the suffix string.
                    content.setText(MyApplication.getResString(R.string.cache_pass) + cacheBinder.getLimitText() + MyApplication.getResString(R.string.is_clear));
                    final TextView btnCancel = (TextView) dialog.findViewById(R.id.cancel_button);
                    TextView btnOk = (TextView) dialog.findViewById(R.id.confirm_button);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            cacheBinder.clearCacheSize();
                            Intent clearEntryIntent = new Intent(MainActivity.this, ClearEntryActivity.class);
                            startActivity(clearEntryIntent);
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            cacheBinder.doubleLimit();
                            openMakeActivity();
                        }
                    });

                    AppUtil.safeShow(dialog);
                } else {
                    openMakeActivity();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(intent, backgroundConnection, BIND_AUTO_CREATE);
    }

    /**
     * Only selectIndex 4 opens the make screen. The launch is posted 500 ms later on the
     * application handler; any other value ends the chain here.
     */
    private void openMakeActivity() {
        if (selectIndex == 4) {
            MyApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, Make4Activity.class);
                    startActivity(intent);
                }
            }, 500);
        }
    }

    //重新打开activity的时候会转新的intent到这里
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    // 处理打开activity时传入的intent
    private void handleIntent(Intent intent) {
        // The extra defaults to -1, which selects nothing. 2 switches to the message tab at once;
        // 4 is kept for openMakeActivity; other values have no effect here.
        selectIndex = intent.getIntExtra("select_index", -1);
        if (selectIndex == 2) {// 切换到消息标签
            showMessageTab();
        }
        // Read in onResume, which runs after this for both onCreate and onNewIntent.
        makeCollection = intent.getBooleanExtra("make_collection", false);
    }

    public void showMessageTab() {
        selectTab(2);
    }

    @Override
	protected void onResume() {
		super.onResume();
        mIsOnPause = false;
        // Paired with ImageLoader.pause in onPause.
        ImageLoader.resume(20);

        if(ApiHandler.isLogin()) {
            // Concatenating with "" turns the numeric id into the String both crash reporters
            // take.
            CrashReport.setUserId("" + ApiHandler.getUserId());
            ACRA.getErrorReporter().putCustomData("userid", "" + ApiHandler.getUserId());
            refreshRemainBadge();
            // Delay 0 and period 30000 ms: the first refresh runs at once, then every 30 s until
            // onStop cancels the timer.
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                RefreshTask task = new RefreshTask();
                task.setListener(this);
                refreshTimer.schedule(task, 0, 30000);
            }
        } else {
            // Logged out: both badges are hidden and no timer is started.
            remainBadge.setVisibility(View.GONE);
            newMessageBadge.setVisibility(View.GONE);
        }
        if (makeCollection) {
            int videoShares = MyPreference.INSTANCE.getAttributeInt("videos_share", 0);
            boolean notRemind = MyPreference.INSTANCE.getAttributeBoolean("not_show_make_collection", false);
            // Example: a stored share count of 4 with no opt-out shows the prompt. A count of 3
            // shows nothing and leaves makeCollection true, so the check repeats on the next
            // resume.
            if (videoShares > 3 && !notRemind) {
                makeCollection = false;
                // The flag and the stored count are reset, so another prompt needs the stored
                // count to go above 3 again.
                MyPreference.INSTANCE.setAttributeInt("videos_share", 0);
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessageText(MyApplication.getResString(R.string.create_personal_collection_info));
                dialog.setCancelText(MyApplication.getResString(R.string.not_remind));
                dialog.setConfirmText(MyApplication.getResString(R.string.try_create_collection));
                dialog.setTitleText(MyApplication.getResString(R.string.create_personal_collection));
                dialog.show();

                StatService.onEvent(MainActivity.this, "pop_create_collection", "");
                // Attaching the listener after show is fine: clicks are dispatched on this same
                // main thread, which is still busy in this method.
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (ApiHandler.isLogin()) {
                            StatService.onEvent(MainActivity.this, "pop_create_collection_confirm", "");
                            Intent intent = new Intent(MainActivity.this, PostCollectionVideoActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            // Request 1002 is not handled in this class; onActivityResult passes
                            // it on to the fragments.
                            startActivityForResult(intent, 1002);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Storing this opt-out makes the check above false on every later resume.
                        MyPreference.INSTANCE.setAttributeBoolean("not_show_make_collection", true);
                        dialog.dismiss();
                    }
                });
            }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Cleared again in onResume; the home tab's pages read this flag.
        mIsOnPause = true;
        ImageLoader.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The timer is cancelled in onStop rather than onPause, so refreshes continue while the
		// screen is paused but still visible. A cancelled Timer cannot be scheduled again, which
		// is why the field is set back to null for onResume to make a new one.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only if bindBackgroundService ran during this activity's life.
        if (backgroundConnection != null) {
            unbindService(backgroundConnection);
        }
    }

    @Override
    public void onClick(View v) {
        // The publish button is checked first and goes straight to the make screen; the other
        // buttons map to tab indexes 0 to 3.
        if (v == publishTab) {
            Intent intent = new Intent(MainActivity.this, Make4Activity.class);
            startActivity(intent);
        } else if (v == homeTab) {
            selectTab(0);
        } else if (v == findTab) {
            selectTab(1);
        } else if (v == messageTab) {
            selectTab(2);
        } else if(v == meTab) {
            selectTab(3);
        }
    }

    /** The tab fragment shown, as GlobalDialogModelView reads it (topFragment). */
    public Fragment getTopFragment() {
        for (Fragment fragment : fragments) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * current must be 0 to 3. Any other value deselects every button and hides every fragment.
     */
    private void selectTab(int current) {
        homeTab.setSelected(false);
        findTab.setSelected(false);
        messageTab.setSelected(false);
        meTab.setSelected(false);

        if (current == 0) {
            homeTab.setSelected(true);
        } else if (current == 1) {
            findTab.setSelected(true);
        } else if (current == 2) {
            messageTab.setSelected(true);
        } else if (current == 3) {
            meTab.setSelected(true);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == current) {
                fragmentTransaction.show(fragments.get(i));
                // The visible hint is set together with show or hide; refreshMessages reads it on
                // fragment 2 to decide whether to reload conversations.
                fragments.get(i).setUserVisibleHint(true);
            } else {
                fragmentTransaction.hide(fragments.get(i));
                fragments.get(i).setUserVisibleHint(false);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, which is one day and fits in an int. A missing timestamp
	 * reads as 0, so the first run always refreshes.
	 */
	private void refreshCategoryIfStale() {
		long latestRefreshTime = MyPreference.INSTANCE.getAttributeLong("get_category_time", 0L);
		if (System.currentTimeMillis() - latestRefreshTime > 24 * 3600 * 1000) {
            TokenProvider.refreshCategories();
		}
	}
    /**
     * Created lazily in refreshMessages, and read by refreshMessageBadge for the IM unread count.
     */
    private MessageRefresher imManager;
    /**
     * The count is stored new messages plus IM unread messages. Example: 80 + 25 = 105 is over 99,
     * so the fixed string is shown; 0 hides the badge. When logged out, the badge is left as it
     * is.
     */
    private void refreshMessageBadge() {
        if (ApiHandler.isLogin()) {
            int messageCount = MessageDao.getInstance()
                    .getAllNewMessageCount(ApiHandler.getUserId());

            messageCount = messageCount + imManager.getUnreadCount();
            if (messageCount > 0) {
                newMessageBadge.setVisibility(View.VISIBLE);
                if (messageCount > 99) {
                    newMessageBadge.setText(getResources()
                            .getString(R.string.time_more));
                } else {
                    newMessageBadge.setText(messageCount + "");
                }
            } else {
                newMessageBadge.setVisibility(View.GONE);
            }
        }
    }

    public void refreshRemainBadge() {
        // The dot shows when notices plus reminders are above zero; for example 0 + 2 shows it.
        if (TokenProvider.getNoticeCount() + TokenProvider.getRemindCount() > 0) {
            remainBadge.setVisibility(View.VISIBLE);
        } else {
            remainBadge.setVisibility(View.GONE);
        }
    }

    /**
     * The mine tab's point after the mine header changed what waits there (sign-in, works to play,
     * drafts): shown while any of these or the notices and reminders wait.
     */
    public void refreshMessagePoint() {
        if (cn.galvivo.net.ServerHandler.getSignupUnreadCount() + cn.galvivo.net.ServerHandler.getPlayUnreadCount()
                + cn.galvivo.net.ServerHandler.getWorkDraftNotice() > 0) {
            remainBadge.setVisibility(View.VISIBLE);
        } else {
            // With none of the three counts waiting, the decision falls back to notices and
            // reminders.
            refreshRemainBadge();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets every result, whatever the request code, so each must ignore codes
        // it did not issue, such as the login's 1002.
        for (int i = 0; i < fragments.size(); ++i) {
            fragments.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshMessages() {
        if (imManager == null) {
            imManager = new MessageRefresher(new MessageListener() {
                @Override
                public void onUpdate() {
                    refreshMessageBadge();
                }
                @Override
                public void onRefresh() {
                    refreshMessageBadge();
                }

                @Override
                public void onNewMessage(TIMMessage msg) {
                    refreshMessageBadge();
                }
            });
        }

        // Index 2 is the conversation fragment; its list is reloaded only while selectTab marks it
        // visible.
        MyConversationFragment messageListFragment = (MyConversationFragment)fragments.get(2);
        if (messageListFragment != null && messageListFragment.getUserVisibleHint()) {
            messageListFragment.refreshConversations(true);
        }
        refreshMessageBadge();
    }
}
