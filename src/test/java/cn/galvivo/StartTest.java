/*
 * Launches StartActivity on a first run and walks through the privacy dialog. It checks the
 * application class, the launch layout and the from-start flag, then that the dialog's policy text
 * carries the expected title and agreement is still false. Clicking the agree button must close
 * the dialog and store the agreement.
 */
package cn.galvivo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.util.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsLaunchScreenAndAsksForPrivacyAgreement() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        StartActivity act = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(act.findViewById(R.id.start_layout));
        assertTrue(ActManager.isFromStart());

        // The latest dialog is the one that setup() raised. Agreement must read false before the
        // click, or the true read afterwards would prove nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView policy = dialog.findViewById(R.id.tvDialogPolicy);
        assertTrue(policy.getText().toString().contains("《隐私政策》"));
        assertFalse(MyPreference.INSTANCE.isAgreePolicy());

        // performClick runs the listener on the spot, so the dialog and the stored flag can be
        // checked right after.
        dialog.findViewById(R.id.tvAgree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MyPreference.INSTANCE.isAgreePolicy());
    }
}
