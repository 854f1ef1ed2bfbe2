package cn.galvivo.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvivo.R;

/**
 * The header of the live digest page's two lists (SubLiveDigestFragment): the live banner of
 * DigestLiveBannerViewV536 and a switch to the other list, digestLayout on the digest list's header
 * (to the newest rooms), newLayout on the newest list's (back to the digest).
 */
public class DigestLiveBannerView extends DigestLiveBannerViewV536 {
    public LinearLayout digestLayout;
    public LinearLayout newLayout;

    public DigestLiveBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_digest_live_switch, this, true);
        digestLayout = (LinearLayout) view.findViewById(R.id.digest_layout);
        newLayout = (LinearLayout) view.findViewById(R.id.new_layout);
    }

    /** true: the header of the digest list, false: of the newest list. */
    public void setType(boolean digest) {
        digestLayout.setVisibility(digest ? VISIBLE : GONE);
        newLayout.setVisibility(digest ? GONE : VISIBLE);
    }

    public void resume() {
        setViewPagerScrollStatus(true);
    }

    public void pause() {
        setViewPagerScrollStatus(false);
    }
}
