package cn.galvivo.service.socket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.galvivo.application.ActManager;
import cn.galvivo.util.AppUtil;

/**
 * A notice the server pushes over the socket ("top_dialog" request), shown at the top of the
 * screen over the current activity; a tap closes it. The data's "title" and "content" are
 * shown; a notice with neither is not shown.
 */
public class TopDialog {

    private final Context context;

    public TopDialog(Context context) {
        this.context = context;
    }

    public void show(JSONObject data) {
        String title = data.optString("title");
        String content = data.optString("content");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        // A dialog needs an activity window; the service's context has none.
        Activity activity = context instanceof Activity ? (Activity) context : topActivity();
        if (activity == null) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = AppUtil.dp2px(16);
        box.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(17);
            box.addView(titleView);
        }
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = new TextView(activity);
            contentView.setText(content);
            contentView.setTextColor(Color.DKGRAY);
            contentView.setTextSize(14);
            box.addView(contentView);
        }
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
            }
        });
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        AppUtil.safeShow(dialog);
    }

    /** The most recently created activity that is still alive and not finishing. */
    private static Activity topActivity() {
        List<WeakReference<Activity>> acts = ActManager.INS.getActs();
        synchronized (acts) {
            for (int i = acts.size() - 1; i >= 0; i--) {
                Activity a = acts.get(i).get();
                if (a != null && !a.isFinishing()) {
                    return a;
                }
            }
        }
        return null;
    }
}
