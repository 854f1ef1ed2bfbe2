/*
 * Handles the server result of posting a comment and mirrors it into the detail screen without
 * reloading. On a 200 state with data it builds a local reply from the current user and the
 * returned ids. It then either prepends the reply to the activity's all-replies list and rebuilds
 * the adapter, or prepends it under the host comment and refreshes that one row. It reaches the
 * activity's reply lists, adapter and input view through the listener, and registers its
 * subscription with the activity's disposables.
 */
package cn.galvivo.modules.topic.activity;

import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.topic.bean.ReplyComment;
import cn.galvivo.modules.topic.bean.ReplyUser;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentSubmitObserver implements Observer<BaseResponse<CommentResponse>> {
    public final CommentSubmitListener listener;
    public final String content;

    public CommentSubmitObserver(CommentSubmitListener listener, String content) {
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onSubscribe(Disposable d) {
        listener.activity.getDisposables().add(d);
    }

    @Override
    public void onNext(BaseResponse<CommentResponse> response) {
        // Both the server message and any error_msg in data are toasted, so one response can show
        // two toasts.
        if (ValidationUtils.isStringNotEmpty(response.msg))//服务器提示语
            ToastUtils2.showShortToast("" + response.msg);
        if (response.data != null && response.data.error_msg != null)
            ToastUtils2.showShortToast("" + response.data.error_msg);

        if (response.state == 200 && response.data != null) {
            ReplyComment newReply = new ReplyComment();

            ReplyUser user = new ReplyUser();
            user.setIcon_url(ServerHandler.getCurrentUser().getIconUrl());
            user.setGender(ServerHandler.getCurrentUser().getGender());
            user.setId(ServerHandler.getCurrentUserId());
            user.setName(ServerHandler.getCurrentUser().getName());
            user.setVip(ServerHandler.getCurrentUser().getVip());

            newReply.setUser(user);
            newReply.setId(response.data.id);
            newReply.setUnion_id(response.data.union_id);
            newReply.setCreated_at(response.data.created_at);
            newReply.setContent(content);

            // The listener's comment decides the target: null means a top-level comment, otherwise
            // the reply belongs under that comment at the listener's data index.
            ReplyComment hostReply = listener.comment;
            if (hostReply == null) {
                if (listener.activity.allReplies == null) {
                  listener.activity.allReplies = new ArrayList<>();
                }
              listener.activity.allReplies.add(0, newReply);
                // The adapter list is rebuilt as hot replies followed by all replies, the same
                // order loadReplies uses, so the new comment appears at the top of the all
                // section.
                List<ReplyComment> datas = new ArrayList<>();
                if (!(listener.activity.hotReplies == null || listener.activity.hotReplies.size() == 0)) {
                    datas.addAll(listener.activity.hotReplies);
                }
                if (listener.activity.allReplies != null && listener.activity.allReplies.size() != 0) {
                    datas.addAll(listener.activity.allReplies);
                }
              listener.activity.adapter.replaceData(datas);
            } else {
                List<ReplyComment> replies = hostReply.getReplies();
                if (replies == null) {
                    replies = new ArrayList<>();
                }
                // The new reply goes first in the nested list, which is the list the row's preview
                // shows, and reply_count rises by one, so a count of 3 becomes 4.
                replies.add(0, newReply);
                hostReply.setReplies(replies);
                LogUtil.d("TopicDetailActivity", "comment,addedReply=" + newReply + "," );
                int replyCount = hostReply.getReply_count();
                hostReply.setReply_count(replyCount + 1);
                listener.activity.adapter.setData(listener.position, hostReply);
            }


        }
       // These two steps run for any response, whatever its state; a failed request goes to
       // onError instead, which toasts and resets the input but posts no count event.
       listener.activity.inputView.reset();
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(e);
        LogUtil.d("TopicDetailActivity", "" + e.getMessage());
        ToastUtils2.showShortToast("评论失败");
        listener.activity.inputView.reset();
    }

    @Override
    public void onComplete() {
    }
}
