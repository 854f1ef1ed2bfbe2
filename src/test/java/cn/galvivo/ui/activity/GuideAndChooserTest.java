/*
 * The first makeAsGuide call on a host returns false and starts PageDialogActivity, which shows
 * the guide's name. A second call returns true and starts nothing. DialogChooseActivity reads its
 * choices from a static list set before it is built. Tapping a cell finishes it with RESULT_OK and
 * the tapped position.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.DialogItem;
import cn.galvivo.handler.GuideHandler;

/**
 * The make-as guide opens its page once per install, showing the guide's name; the chooser answers
 * the tapped choice's place.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuideAndChooserTest {

    @Before
    public void openedFromTheStart() {
        // Runs before each test, so every activity here is built with the from-start flag set.
        ActManager.setFromStart(true);
    }

    @Test
    public void theGuideShowsOnceWithItsName() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // false marks the guide as not shown before, and the call starts the guide page.
        assertFalse(GuideHandler.INS.makeAsGuide(host));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PageDialogActivity.class.getName(), opened.getComponent().getClassName());
        PageDialogActivity page = Robolectric.buildActivity(PageDialogActivity.class, opened).setup().get();
        assertEquals("做同款", ((TextView) page.findViewById(R.id.name)).getText().toString());

        // The second call returns true and starts nothing, so the guide counts as already shown.
        assertTrue(GuideHandler.INS.makeAsGuide(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theChooserAnswersTheTappedPlace() {
        // The chooser reads its choices from this static field, so it must be set before the
        // activity is built.
        DialogChooseActivity.items = Arrays.asList(new DialogItem(R.drawable.ic_check, "微信"), new DialogItem(R.drawable.ic_admin_point, "朋友圈"));
        DialogChooseActivity chooser = Robolectric.buildActivity(DialogChooseActivity.class,
                new Intent().putExtra("title", "分享到")).setup().get();
        GridView grid = chooser.findViewById(R.id.grid_view);
        // Clicks position 1, the second choice, with the view the grid's adapter makes for it.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity shadow = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // -1 as the default would show up here if the position extra were missing.
        assertEquals(1, shadow.getResultIntent().getIntExtra("position", -1));
        assertTrue(chooser.isFinishing());
    }
}
