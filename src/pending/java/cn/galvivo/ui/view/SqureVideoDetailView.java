/*
 * Adds a private-message action to the video detail view. setVideo keeps the base handling and
 * also stores the video author's id, name and icon. A click on messageButton then passes those
 * three values to PMessageDetailActivity. If setVideo has not run yet, the extras are null.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.PMessageDetailActivity;

public class SqureVideoDetailView extends VideoDetailView {
    private Integer formId;
    private String userName;
    private String userPath;
    public SqureVideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SqureVideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVideo(Video video) {
        super.setVideo(video);
        // The message button opens the private message screen with the video's author.
        formId = video.getUserId();
        userName = video.getUserName();
        userPath = video.getUserIcon();
    }

    @Override
    public void onClick(View view) {
        // The base click handling runs first for every view, including the message button, and the
        // message screen opens after it.
        super.onClick(view);
        if( view==messageButton ){
            Intent intent = new Intent(getContext(), PMessageDetailActivity.class);
            intent.putExtra("form_Id", formId);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_path", userPath);
            getContext().startActivity(intent);
        }
    }

}
