/*
 * Shows an image-ad row as a text view holding the ad's title, and opens the ad's link in whatever
 * app handles a view intent when the row is tapped.
 */
package cn.galvivo.ui.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvivo.bean.Advertisement;

/**
 * The feed's image-ad rows ("ad_image"): the ad's title (the bean gives no picture getter), a
 * tap opens its link.
 */
public class AdLoader {
    private final Activity activity;

    public AdLoader(Activity activity) {
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent, final Advertisement ad) {
        // A recycled row is reused only when it is a TextView; any other view is dropped and a new
        // TextView takes its place.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        view.setText(ad.getTitle());
        // The listener is set again on every call, so a reused row opens the link of the ad it now
        // shows and not that of its last ad.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad with no link ignores the tap.
                if (ad.getUrl() != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
                }
            }
        });
        return view;
    }
}
