/*
 * showActivity passes the lyric path as a string extra and wraps the role list in a nested Bundle
 * (key "bundle", list under "role_array"), so a reader must unwrap both levels; onCreate sets a
 * layout by numeric resource id and then calls finish at once.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.application.BaseActivity;

import java.util.ArrayList;

/**
 * 选择合唱
 */

public class ChorusSelectActivity extends BaseActivity {

    public String logTag = "ChorusSelectActivity";

    public static void showActivity(Context context, String lyricPath, ArrayList<String> roles) {
        Intent intent = new Intent(context, ChorusSelectActivity.class);
        intent.putExtra("lyricPath", lyricPath);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("role_array", roles);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558470);

        finish();
    }
}
