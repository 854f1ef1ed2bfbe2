/*
 * Builds the app share screen with no backend and taps two share items. The first starts no
 * activity. The third starts a chooser that wraps an ACTION_SEND intent whose text ends with the
 * app's share URL.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.PathConsts;

/** The app share: QQ/Qzone/Weibo go to the share sheet with text and link; WeChat needs WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    @Test
    public void qqGoesToTheShareSheetAndWeixinNeedsWeixin() {
        ActManager.setFromStart(true);
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();

        // share_item_1 starts nothing here, so the next started activity is null.
        activity.findViewById(R.id.share_item_1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.share_item_3).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT. That inner intent is where the
        // text and the link are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PathConsts.getShareUrl()));
    }
}
