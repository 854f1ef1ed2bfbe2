package cn.galvivo.ui.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * The feed's video-ad rows ("ad_motv") and their playing as the list scrolls. The ad SDKs that
 * fill such rows cannot be had here, so a row is an empty view of no height and the scroll and
 * lifecycle calls have no player to drive.
 */
public class AdController {
    private final Activity activity;
    private final RelativeLayout contentLayout;

    public AdController(Activity activity, RelativeLayout contentLayout) {
        this.activity = activity;
        this.contentLayout = contentLayout;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(activity);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
