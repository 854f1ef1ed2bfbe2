package cn.galvivo.im.presenter;

import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.List;

import cn.galvivo.im.presenter.view.FriendshipMessageView;

/**
 * The friend requests to the signed-in user, for the conversation list's requests row
 * (ChatHomeActivity): the latest one, told only when there is one.
 */
public class FriendshipPresenter {
    private final FriendshipMessageView view;

    public FriendshipPresenter(FriendshipMessageView view) {
        this.view = view;
    }

    public void loadLastMessage() {
        TIMFriendshipManager.getInstance().getFutureFriends(new TIMValueCallBack<List<TIMFriendFutureItem>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMFriendFutureItem> items) {
                if (!items.isEmpty()) {
                    view.onFriendshipLastMessage(items.get(0), items.size());
                }
            }
        });
    }
}
