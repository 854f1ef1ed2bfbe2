/*
 * Shows the signed-in user's profile summary and a menu of entries that open other screens.
 * onCreateView binds the views and makes this fragment the click listener for the avatar, the four
 * count layouts and the menu rows. It then calls loadUserInfo, which also runs on each onResume.
 * loadUserInfo either fills the guest state at once or fetches the user on a background thread.
 * Back on the main thread, it stores the user in currentUser and calls showUserInfo and
 * updateMessageBadge. onClick opens one screen per view and sends users who are not logged in to
 * LoginActivity for the entries that need an account.
 */
package cn.galvivo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.handler.ErrorReporter;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.MenuListActivity;
import cn.galvivo.ui.activity.EditUserInfoActivity;
import cn.galvivo.ui.activity.FQAActivity;
import cn.galvivo.ui.activity.FollowerActivity;
import cn.galvivo.ui.activity.FollowingActivity;
import cn.galvivo.ui.activity.HelpActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MessageActivity;
import cn.galvivo.ui.activity.MyMedalActivity;
import cn.galvivo.ui.activity.PayActivity;
import cn.galvivo.ui.activity.SettingActivity;
import cn.galvivo.ui.activity.ShowReelActivity;
import cn.galvivo.ui.view.RoundRectImageView;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private RoundRectImageView avatarView;
    private NameMedalView nameMedalView;
    private View playCountLayout;
    private TextView playCountView;
    private View followersLayout;
    private TextView followersCountView;
    private View followingLayout;
    private TextView followingCountView;
    private View likeLayout;
    private TextView likeCountView;
    private TextView guestHintView;
    private View reelLayout;
    private View medalLayout;
    private View menuLayout;
    private View fqaLayout;
    private View vipBadge;
    private View settingLayout;
    private View messageLayout;
    private TextView messageBadge;
    private View payLayout;
    private View helpLayout;
    /**
     * Starts as LoginChecker.getCurrentUser() and is replaced by each user loaded in loadUserInfo;
     * onClick reads its server id for the avatar and reel entries.
     */
    private User currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_info, null);
        context = getContext();

        currentUser = LoginChecker.getCurrentUser();
        avatarView = (RoundRectImageView) v.findViewById(R.id.img_avatar);
        nameMedalView = (NameMedalView) v.findViewById(R.id.name_medal_view);
        playCountLayout = v.findViewById(R.id.layout_play_count);
        playCountView = (TextView) v.findViewById(R.id.tv_play_count);
        followersLayout = v.findViewById(R.id.layout_followers);
        followersCountView = (TextView) v.findViewById(R.id.tv_followers_count);
        followingLayout = v.findViewById(R.id.layout_follow);
        followingCountView = (TextView) v.findViewById(R.id.tv_follow_count);
        likeLayout = v.findViewById(R.id.layout_like);
        likeCountView = (TextView) v.findViewById(R.id.tv_like_count);
        guestHintView = (TextView) v.findViewById(R.id.guest_hint);
        reelLayout = v.findViewById(R.id.layout_menu_reel);
        fqaLayout = v.findViewById(R.id.layout_menu_fqa);
        vipBadge = v.findViewById(R.id.img_vip);
        menuLayout = v.findViewById(R.id.layout_menu_work);
        settingLayout = v.findViewById(R.id.layout_menu_setting);
        medalLayout = v.findViewById(R.id.layout_my_medal);
        payLayout = v.findViewById(R.id.layout_menu_pay);
        messageLayout = v.findViewById(R.id.layout_menu_message);
        messageBadge = (TextView) v.findViewById(R.id.tv_msg_badge);
        helpLayout = v.findViewById(R.id.layout_menu_hepler);
        // One listener serves all 13 views; onClick tells them apart by comparing view references.
        avatarView.setOnClickListener(this);

        playCountLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);

        followingLayout.setOnClickListener(this);
        followersLayout.setOnClickListener(this);

        messageLayout.setOnClickListener(this);
        fqaLayout.setOnClickListener(this);
        reelLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        loadUserInfo();

        return v;
    }

    @Override
    public void onClick(View view) {
        // The avatar, reel, medal, work menu and FQA entries require login. When
        // LoginChecker.isLoggedIn() is false, each starts LoginActivity with the shared request
        // code 1002 instead.
        if (view == avatarView) {
            if (LoginChecker.isLoggedIn()) {
                Intent intentInfo = new Intent(context, EditUserInfoActivity.class);
                intentInfo.putExtra("user_id", currentUser.getIdInServer());
                startActivity(intentInfo);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                this.startActivityForResult(intent, 1002);
            }
        } else if (view == playCountLayout) {
            // play count is not clickable
        } else if (view == followersLayout) {
            Intent intent = new Intent(context, FollowerActivity.class);
            intent.putExtra("isFollow", true);
            // The id comes from LoginChecker.getUserId(), not from currentUser, and is put in the
            // intent as the Integer it returns.
            intent.putExtra("byUserId", LoginChecker.getUserId());
            intent.putExtra("topTitle", MyApplication.getResString(R.string.fans));
            this.startActivityForResult(intent,1013);
        } else if (view == followingLayout) {
            Intent intent = new Intent(context, FollowingActivity.class);
            intent.putExtra("byUserId", LoginChecker.getUserId());
            intent.putExtra("isFollow", true);
            intent.putExtra("topTitle", MyApplication.getResString(R.string.follow));
            this.startActivityForResult(intent,1014);
        } else if (view == likeLayout) {
            // like count is not clickable
        } else if (view == reelLayout) {
            if (LoginChecker.isLoggedIn()) {
                Intent intent = new Intent(context, ShowReelActivity.class);
                intent.putExtra("userId", currentUser.getIdInServer());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                this.startActivityForResult(intent, 1002);
            }
        } else if (view == medalLayout) {
            if (LoginChecker.isLoggedIn()) {
                Intent intent = new Intent(context, MyMedalActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                this.startActivityForResult(intent, 1002);
            }
        } else if (view == menuLayout) {
            if (LoginChecker.isLoggedIn()) {
                Intent intent = new Intent(context, MenuListActivity.class);
                intent.putExtra("showReels", false);
                startActivityForResult(intent, 1050);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                this.startActivityForResult(intent, 1002);
            }
        } else if (view == messageLayout) {
            // Hidden as soon as messages are opened, and stays hidden until updateMessageBadge
            // runs again on the next loadUserInfo, for example on resume.
            messageBadge.setVisibility(View.GONE);
            Intent intent = new Intent(context, MessageActivity.class);
            startActivity(intent);
        }  else if (view == fqaLayout) {
            if (LoginChecker.isLoggedIn()) {
                Intent intent = new Intent(context, FQAActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                this.startActivityForResult(intent, 1002);
            }
        } else if (view == helpLayout) {
            Intent intent = new Intent(context, HelpActivity.class);
            startActivity(intent);
        }else if (view == payLayout) {
            // Records a "pay_where" event labelled "SlideMenu", the same value sent as the "place"
            // extra. The user passed is read fresh from LoginChecker rather than taken from
            // currentUser.
            StatService.onEvent(context, "pay_where", "SlideMenu");
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("place", "SlideMenu");
            intent.putExtra("currentUser", LoginChecker.getCurrentUser());
            startActivity(intent);
        } else if (view == settingLayout) {
            Intent intent = new Intent(context, SettingActivity.class);
            this.startActivityForResult(intent, 1016);
        }
    }

    public void loadUserInfo() {
        final Integer userId = LoginChecker.getUserId();
        // A null id is the guest case, where the views are reset at once and nothing is fetched.
        if (userId != null) {
            // doInBackground runs off the main thread; onPostExecute then runs on the main thread,
            // so onUserLoaded may update views.
            new AsyncTask<String, Void, User>() {

                @Override
                protected User doInBackground(String... strings) {

                    User user = LoginChecker.fetchUser(userId, 1, currentUser, "summary");

                    return user;
                }

                @Override
                protected void onPostExecute(User user) {
                    onUserLoaded(user);
                }

                // On success, currentUser is replaced before the badge and views update, so later
                // clicks use the fresh id. On a null result, a failure toast appears and the
                // previous values stay on screen.
                protected void onUserLoaded(User user) {
                    super.onPostExecute(user);
                    if (user != null) {
                        guestHintView.setVisibility(View.GONE);
                        nameMedalView.setVisibility(View.VISIBLE);
                        currentUser = user;
                        updateMessageBadge();
                        showUserInfo(user);
                    } else {
                        ToastUtil.show(context, context.getString(R.string.msg_load_user_info_failed));
                    }
                }
            }.execute();
        } else {
            // Guest state: the hint is shown, the name and VIP badge are hidden, the avatar is the
            // default and all four counts read "0".
            guestHintView.setVisibility(View.VISIBLE);
            nameMedalView.setVisibility(View.GONE);
            vipBadge.setVisibility(View.GONE);
            ImageLoader2.loadImage(avatarView, null, null, R.drawable.default_avatar, false);
            playCountView.setText("0");
            followersCountView.setText("0");
            followingCountView.setText("0");
            likeCountView.setText("0");
            updateMessageBadge();
        }
    }

    private void showUserInfo(User user) {
        try {
            ImageLoader2.loadImage(avatarView, user.getIcon(), null, R.drawable.default_avatar, false);
            playCountView.setText(CountFormatter.format(user.getPlayCount()));
            followersCountView.setText(CountFormatter.format(user.getFollowersCount()));
            followingCountView.setText(CountFormatter.format(user.getFollowingsCount()));
            likeCountView.setText(CountFormatter.format(user.getLikeCount()));
            // The badge shows only when the remaining value is non-null, vip is not "0" and the
            // remaining value is above 0. So "1" with 30 shows it, while "0" or 0 hides it. The
            // null test comes first so the later unboxing for > 0 cannot throw.
            if (user.getVipRemaining() != null && !user.getVip().equals("0") && user.getVipRemaining() > 0) {
                vipBadge.setVisibility(View.VISIBLE);
            } else {
                vipBadge.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            ErrorReporter.report("login_user_null", e);
        }
        // Sits outside the try, so the name and medal view gets the user even when the block above
        // failed.
        nameMedalView.setUser(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }


    public void updateMessageBadge() {
        int msgCount = LoginChecker.getUnreadCount();
        int maxMsgCount = 99;
        // The badge shows only for logged-in users with a positive count, capped at 99: 150 shows
        // "99", 5 shows "5", and 0 hides it.
        if (!LoginChecker.isLoggedIn() || msgCount <= 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            if (msgCount > maxMsgCount) msgCount = maxMsgCount;
            messageBadge.setVisibility(View.VISIBLE);
            // Concatenating with "" passes text, whereas TextView.setText(int) would treat the
            // number as a string resource id.
            messageBadge.setText("" + msgCount);
        }
    }
}
