/*
 * Draws a user's follow or invite state as an icon and returns true only when the icon is made
 * visible. Both methods hide the icon when the state is null, when the target is the logged-in
 * user, or when the state matches none of their known values. Hiding uses INVISIBLE, so the view
 * still takes up its layout space.
 */
package app.social;

import android.view.View;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.net.ServerHandler;

public class StateImageBinder {

    /**
     * Maps follow states 0, 1 and 2 to three different drawables; for example, state 2 shows
     * icon_friend.
     */
    public static boolean bindFollowImage(Integer followState, ImageView imageView, Integer targetUserId){
        // Null is checked first, before the comparisons below unbox the value.
        if(followState == null){
            imageView.setVisibility(View.INVISIBLE);
            return false;
        }else if(ServerHandler.getCurrentUserId() != null &&
                ServerHandler.getCurrentUserId().equals(targetUserId)){
            imageView.setVisibility(View.INVISIBLE);
            return false;
        }else if(followState == 0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_follow);
            return true;
        }else if(1 == followState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_followed);
            return true;
        }else if(2 == followState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_friend);
            return true;
        }
        imageView.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Maps invite states 1, 2, 3 and 101 each to its own image, given as a raw resource id.
     */
    public static boolean bindInviteImage(Integer inviteState, ImageView imageView, Integer targetUserId){
        if(inviteState == null){
            imageView.setVisibility(View.INVISIBLE);
            return false;
        }else if(ServerHandler.getCurrentUserId() != null &&
                ServerHandler.getCurrentUserId().equals(targetUserId)){
            imageView.setVisibility(View.INVISIBLE);
            return false;
        }else if(1 == inviteState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(2131689545);
            return true;
        }else if(2 == inviteState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(2131689543);
            return true;
        }else if(3 == inviteState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(2131689544);
            return true;
        }
        else if(101 == inviteState){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(2131689546);
            return true;
        }
        imageView.setVisibility(View.INVISIBLE);
        return false;
    }
}
