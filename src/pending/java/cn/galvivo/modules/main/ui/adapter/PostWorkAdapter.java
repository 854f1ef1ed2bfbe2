/*
 * Specializes V4WorkAdapter for post items. The constructor sets its kind and source. Likes and
 * detail fetches go to PostApi endpoints, and extra actions are forwarded to the listener when one
 * is set. A user counts as verified when they are the logged-in user or the post bar's rank is
 * "30" or "20".
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;

import cn.galvivo.bean.QuanData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;

public class PostWorkAdapter extends V4WorkAdapter {
    public PostWorkAdapter(Context context) {
        super(context);
        this.kind = "postx_item";
        this.source = ColorvPlace.post.name();
    }

    public PostBar getPostBar() {
        return postBar;
    }

    public void setPostBar(PostBar postBar) {
        this.postBar = postBar;
    }

    /**
     * Stays null until setPostBar is called, and while null hasHighRank returns false.
     */
    public PostBar postBar;

    @Override
    public boolean isVerifiedUser(User whoIsClicked) {
        // Calls getUserId on whoIsClicked, and the id is then compared with equals inside
        // isCurrentUser.
        return isCurrentUser(whoIsClicked.getUserId()) || hasHighRank();
    }

    public boolean hasHighRank() {
        // Rank is compared as a string, so any other value, a null rank or a null postBar gives
        // false.
        return postBar != null &&
                ("30".equals(postBar.getRank()) || "20".equals(postBar.getRank()));
    }

    public boolean isCurrentUser(Integer user) {
        // When no one is logged in the result is false and the ids are not compared.
        return ServerHandler.isLoggedIn()
                && user.equals(ServerHandler.getCurrentUserId());
    }

    @Override
    public Boolean postLike(Integer resId, boolean isLike, String kind) {
        return PostApi.setItemLiked(PostApi.itemOprUrl, resId, isLike);
    }

    @Override
    public void onExtraAction(View v, QuanData workData) {
        if (getListener() != null) {
            getListener().handleExtraAction(v, workData);
        }
    }

    @Override
    public QuanData fetchQuanData(Integer targetId) {
        return PostApi.getItemDetail(PostApi.itemRefreshUrl, targetId);
    }


}
