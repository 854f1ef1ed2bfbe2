package cn.galvivo.ui.activity;

import android.os.Bundle;

/**
 * A routine's messages ("routine_id"): the comment list (CommentListActivity) over the routine's
 * comments, kind "routine".
 */
public class RoutineMessageActivity extends CommentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("prefix", "routine");
        getIntent().putExtra("id", getIntent().getIntExtra("routine_id", 0));
        super.onCreate(savedInstanceState);
    }
}
