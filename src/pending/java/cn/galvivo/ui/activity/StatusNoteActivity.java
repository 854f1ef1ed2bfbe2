/*
 * Shows a status post in NoteActivity's layout. initData reads the Statuse from the "status" extra
 * and returns false when it is absent. bindHeader fills the header, author clicks open the
 * author's profile, and comments are loaded from the server a page at a time.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.Comment;
import cn.galvivo.handler.PostApi;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.DateUtil;

import java.util.List;

public class StatusNoteActivity extends NoteActivity {
    private Statuse status;

    @Override
    protected boolean initData() {
        status = (Statuse) getIntent().getSerializableExtra("status");
        return status!=null;
    }
    
    @Override
    protected void bindHeader() {
        // When the status has no release time, "-" is shown instead of a date.
        if(status.getReleasedAt()!=null){
            timeText.setText(MyApplication.getResString(R.string.posted_at) + DateUtil.formatTime(status.getReleasedAt()));
        }else{
            timeText.setText("-");
        }
        avatarView.bind(status.getUserId(), status.getUserIcon(), null);
        // Play, share and download counts are always shown as "0" for a status.
        playCountText.setText("0");
        shareCountText.setText("0");
        downloadCountText.setText("0");
        favCountText.setText(CountFormatter.format(status.getFavCount()));
        commentCountText.setText(CountFormatter.format(status.getCommentCount()));
        likeCountText.setText(CountFormatter.format(status.getLikeCount()));
        // The like counter is drawn as selected only when the like count is above zero.
        likeCountText.setSelected(status.getLikeCount()>0);
    }

    @Override
    protected void onAuthorClick() {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("userId",status.getUserId());
        startActivity(intent);
    }

    @Override
    protected List<Comment> loadComments(String lastCommentId) {
        // Requests up to 20 comments after lastCommentId for this status's server id.
        List<Comment> comments = PostApi.getComments(status.getIdInServer(), lastCommentId, 20);
        return comments;
    }
}
