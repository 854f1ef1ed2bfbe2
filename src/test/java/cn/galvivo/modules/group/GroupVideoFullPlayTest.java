/*
 * Opens a fullplay route through UnifyJumpHandler and checks the video page it starts, with no
 * backend involved. The route's data gives the mp4 URL and a size of 1280 by 720; the page built
 * from the started intent is expected to turn landscape, hold the URL with an http scheme, put its
 * play view first in frame_update in single-play mode, and finish when turned back to portrait.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.modules.group.activity.GroupVideoDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/**
 * A fullplay route (the router's GroupVideoDetailActivity) plays the video it names full
 * screen, turned by its size, and turning back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupVideoFullPlayTest {

    @Before
    public void fromStart() {
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @Test
    public void theRoutePlaysTheVideoFullScreenAndTurningBackClosesIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject route = new JSONObject().put("page", "fullplay").put("data", new JSONObject()
                .put("mp4_url", "https://cdn.example/v/1.mp4").put("logo_url", "")
                .put("mp4_width", 1280).put("mp4_height", 720));
        // The handler only starts an intent from the host; the page is then built from that
        // recorded intent.
        UnifyJumpHandler.INS.jump(host, route, false);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupVideoDetailActivity.class.getName(), opened.getComponent().getClassName());

        GroupVideoDetailActivity page = Robolectric.buildActivity(GroupVideoDetailActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With width 1280 above height 720, the page asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("http://cdn.example/v/1.mp4", page.mp4Url);
        FrameLayout container = page.findViewById(R.id.frame_update);
        // The play view must be the container's first child, and both it and its controller must
        // be in single-play mode.
        assertSame(page.playView, container.getChildAt(0));
        assertTrue(page.playView.singlePlayMode && page.playView.controller.singlePlayMode);

        // Passing false here is expected to finish the page rather than switch it to portrait.
        page.onLandOrPortrait(false);
        assertTrue(page.isFinishing());
    }
}
