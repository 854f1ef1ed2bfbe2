package cn.galvivo.ui.handler;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.FollowerActivity;
import cn.galvivo.ui.activity.TopBarH5Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnifyJumpHandlerTest {

    @Test
    public void routeOpensItsScreen_unknownPageDoesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // url_open: top_bar 1 picks the screen with a title bar, its absence the plain H5 screen
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:url_open,data:{url:'http://a/b',name:T,top_bar:1}}"), false);
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(TopBarH5Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T", opened.getStringExtra("title"));
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:url_open,data:{url:'http://a/b'}}"), false);
        assertEquals(SimpleH5Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // video: its page opens on the id, the source defaulting to "web"
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:video,data:{id:5}}"), false);
        Intent video = shadow.getNextStartedActivity();
        assertEquals(5, video.getIntExtra("id", 0));
        assertEquals("web", video.getStringExtra("place"));

        // url_share: the share sheet, on the jump's data
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:url_share,data:{id:9,kind:web,url:'http://a/b'}}"), false);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(9, new JSONObject(share.getStringExtra("data")).getInt("id"));

        // followers from a screen: started for result 1013 with the user's id
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:followers,data:{id:7,name:Ann}}"), false);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(1013, forResult.requestCode);
        assertEquals(FollowerActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(7, forResult.intent.getIntExtra("byUserId", 0));
        assertEquals(forResult.intent, shadow.getNextStartedActivity()); // the same start, among all starts

        // through the router: started from the app in a task of its own
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:slide_ranking}"), true);
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((routed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // an unknown page (or none) matches no case: nothing opens
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{page:nope,data:{}}"), false);
        UnifyJumpHandler.INS.jump(activity, new JSONObject("{}"), false);
        assertNull(shadow.getNextStartedActivity());
    }
}
