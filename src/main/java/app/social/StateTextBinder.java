/*
 * Renders a follow or invite state as a styled text button: it sets visibility, label, text colour
 * and background drawable, and returns true only when the view is shown. Each method hides the
 * view for a null state, for the logged-in user's own entry and for any unknown state, using
 * INVISIBLE so the view keeps its space. Colours and drawables are read from the application
 * context, not from the view's own context.
 */
package app.social;

import android.view.View;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;

public class StateTextBinder {

    /**
     * targetUserId is a primitive int here, unlike the Integer in bindInviteState, so a caller's
     * Integer argument is unboxed at the call.
     */
    public static boolean bindFollowState(Integer followState, TextView textView, int targetUserId){
        if(followState ==  null){
            textView.setVisibility(View.INVISIBLE);
            return false;
        }else if(ServerHandler.getCurrentUserId() != null &&
                ServerHandler.getCurrentUserId().equals(targetUserId)){
            textView.setVisibility(View.INVISIBLE);
            return false;
        }
        else if( followState== 0){
            textView.setVisibility(View.VISIBLE);
            textView.setText("+ 关注");
            textView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.news_btn));
            textView.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_follow_btn));

            return true;

        }else if(1 == followState){
            textView.setVisibility(View.VISIBLE);
            textView.setText("已关注");
            textView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.felix_feed_card_follow));
            textView.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_followed_btn));
            return true;

        } else if(2 == followState){
            textView.setVisibility(View.VISIBLE);
            textView.setText("好友");
            textView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.felix_feed_card_follow));
            textView.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_followed_btn));
            return true;
        }

        textView.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * State 1 is styled as an action with 17 dp of horizontal padding. States 2, 3 and 101 use the
     * muted style with 10 dp, and 101 shows the same label as 2. AppUtil.dp2px converts each
     * padding value to pixels.
     */
    public static boolean bindInviteState(Integer inviteState, TextView view, Integer targetUserId){
        if(inviteState == null){
            view.setVisibility(View.INVISIBLE);
            return false;
        }else if(ServerHandler.getCurrentUserId() != null &&
                ServerHandler.getCurrentUserId().equals(targetUserId)){
            view.setVisibility(View.INVISIBLE);
            return false;
        }
        else if(1 == inviteState){
            view.setVisibility(View.VISIBLE);
            view.setText("邀请");
            // Padding is set in every visible branch, so a view drawn again for a different state
            // gets the padding that state needs.
            view.setPadding(AppUtil.dp2px(17),AppUtil.dp2px(3),AppUtil.dp2px(17),AppUtil.dp2px(3));
            view.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.news_btn));
            view.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_follow_btn));
            return true;
        }else if(2 == inviteState){
            view.setVisibility(View.VISIBLE);
            view.setText("已邀请");
            view.setPadding(AppUtil.dp2px(10),AppUtil.dp2px(3),AppUtil.dp2px(10),AppUtil.dp2px(3));
            view.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.felix_feed_card_follow));
            view.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_followed_btn));
            return true;
        }else if(3 == inviteState){
            view.setVisibility(View.VISIBLE);
            view.setText("已加入");
            view.setPadding(AppUtil.dp2px(10),AppUtil.dp2px(3),AppUtil.dp2px(10),AppUtil.dp2px(3));
            view.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.felix_feed_card_follow));
            view.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_followed_btn));
            return true;
        }else if(101 == inviteState){
            // state set locally after an invitation was sent from this list
            view.setVisibility(View.VISIBLE);
            view.setText("已邀请");
            view.setPadding(AppUtil.dp2px(10),AppUtil.dp2px(3),AppUtil.dp2px(10),AppUtil.dp2px(3));
            view.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.felix_feed_card_follow));
            view.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.shape_followed_btn));
            return true;
        }else{
            // Unknown states end up at the shared false return below.
            view.setVisibility(View.INVISIBLE);
        }

        return false;
    }

}
