/*
 * Walks from the settings screen to the push settings screen with Robolectric, flips the third
 * switch there, and then builds a second, separate instance to check that this switch is still
 * checked and the first switch is still off.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;

/**
 * The settings' 推送设置 opens the push settings screen; a switch turned there is still on when the
 * screen is opened again, and the others stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsSettingTest {

    @Test
    public void switchTurnedOn_keptForTheNextVisit() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.push_setting).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        // The click appears as a recorded start intent; the test checks its target class and then
        // builds the screen from that same intent itself.
        assertEquals(PushNewsSettingActivity.class.getName(), opened.getComponent().getClassName());

        PushNewsSettingActivity first = Robolectric.buildActivity(PushNewsSettingActivity.class, opened).setup().get();
        ((Switch) first.findViewById(R.id.push_switch3)).performClick();
        first.finish();

        // The second instance gets no intent and has new views, so a checked switch here has to
        // come from state the first instance stored.
        PushNewsSettingActivity again = Robolectric.buildActivity(PushNewsSettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.push_switch3)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.push_switch1)).isChecked());
    }
}
