/*
 * Shows one comment from its JSON extra, lists its replies, and sends new replies through
 * CommentApi. onCreate parses the extras and finishes at once if the comment can't be read. The
 * reply button checks login, opens the input and points its send callback at sendReply. sendReply
 * builds a local Comment from the server's answer and puts it at the top of the list.
 */
package cn.galvivo.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.comment.CommentApi;
import app.util2.JsonUtils;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtils2;
import events.ReplyEvent;

/**
 * A comment with its replies. Extras: "comment", the comment as JSON with the replies it came with
 * (CommentMapper's form); "kind" and "id", the object it was made on. A reply sent here answers the
 * comment on the same object, shows first in the list, and tells the other pages (ReplyEvent) to
 * reload.
 */
public class ReplyDetailActivity extends BaseActivity {
    /**
     * Parsed from the "comment" extra. Every later step assumes it is non-null, which the early
     * finish in onCreate ensures.
     */
    private Comment comment;
    private String kind;
    /**
     * The commented object's id from the "id" extra, sent with each reply together with kind.
     */
    private String objectId;
    private ReplyAdapter adapter;
    private TextAndEmojiInputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_detail);
        comment = JsonUtils.parseObject(getIntent().getStringExtra("comment"), Comment.class);
        kind = getIntent().getStringExtra("kind");
        objectId = getIntent().getStringExtra("id");
        // A missing or unparsable comment closes the screen before any view is touched.
        if (comment == null) {
            finish();
            return;
        }
        ((TopBar) findViewById(R.id.topBar)).setTitle(getString(R.string.reply_detail));
        ((TextView) findViewById(R.id.reply_detail_name)).setText(nameOf(comment.getUser()));
        ((TextView) findViewById(R.id.reply_detail_content)).setText(comment.getContent());
        inputView = findViewById(R.id.inputView);
        inputView.reset();
        RecyclerView list = findViewById(R.id.rvReplies);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReplyAdapter();
        // The replies are copied into a new list (empty when there are none), so adding to the
        // adapter leaves the parsed comment's own list unchanged.
        List<Comment> replies = comment.getReplies() == null ? new ArrayList<Comment>() : new ArrayList<>(comment.getReplies());
        adapter.setList(replies);
        list.setAdapter(adapter);
        findViewById(R.id.reply_detail_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login, the login screen opens instead and the input stays hidden.
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(ReplyDetailActivity.this, true, false);
                    return;
                }
                inputView.showInput();
                inputView.setTextAndEmojiInputCallback(new TextAndEmojiInputView.TextAndEmojiInputCallback() {
                    @Override
                    public void onSent(String msg) {
                        sendReply(msg);
                    }
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    private void sendReply(final String text) {
        // The reply names the comment's author by server id as a string, so author 42 gives "42".
        // With no author it is null. The comment's own id is passed as well.
        String replyUserId = comment.getUser() == null ? null : "" + comment.getUser().getIdInServer();
        addSubscribe(CommentApi.sendComment(kind, objectId, text, replyUserId, comment.getId(), null)
                .subscribe(response -> {
                    // Only state 200 with data counts as sent. The local copy takes its id, union
                    // id and time from the server, and its text and user from this device, so it
                    // can be shown without a reload.
                    if (response.state == 200 && response.data != null) {
                        Comment reply = new Comment();
                        reply.setId(response.data.id);
                        reply.setUnionId(response.data.union_id);
                        reply.setCreatedAt(response.data.created_at);
                        reply.setContent(text);
                        reply.setUser(ServerHandler.getCurrentUser());
                        // Inserted at index 0, so the newest reply comes first.
                        adapter.addData(0, reply);
                        inputView.reset();
                        // ReplyEvent lets other pages reload their comments.
                        EventBus.getDefault().post(new ReplyEvent());
                    } else if (response.data != null && response.data.error_msg != null) {
                        ToastUtils2.showShort(this, response.data.error_msg);
                    }
                }, e -> ToastUtils2.showShort(this, "提交失败")));
    }

    /**
     * A missing user or name shows as an empty string rather than null.
     */
    private static String nameOf(User user) {
        return user == null || user.getName() == null ? "" : user.getName();
    }

    /**
     * Each row shows the replier's name and the reply text, and the name uses the same
     * empty-string rule as the header.
     */
    static class ReplyAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
        ReplyAdapter() {
            super(R.layout.item_reply_detail);
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            helper.setText(R.id.item_nick, nameOf(item.getUser()));
            helper.setText(R.id.item_text, item.getContent());
        }
    }
}
