package cn.galvivo.ui.activity;

import android.os.Bundle;

/**
 * A routine's messages ("routine_id"): the first-commit comment list (CommentListActivity) over the
 * routine's comments, kind "routine". No file holds this screen; written from RoutineInfoActivity,
 * which opens it from 查看全部留言.
 */
public class RoutineMessageActivity extends CommentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("prefix", "routine");
        getIntent().putExtra("id", getIntent().getIntExtra("routine_id", 0));
        super.onCreate(savedInstanceState);
    }
}
