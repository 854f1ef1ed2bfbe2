/*
 * Builds UserInfoEditActivity from a "user" bundle, then checks the labels it shows and the bundle
 * it returns. A save with an empty name leaves the page open. After the name is refilled and male
 * is picked in the gender dialog, save finishes the page with RESULT_OK. The returned bundle has
 * the new name and gender, while age and openid are unchanged.
 */
package cn.galvivo.ui.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;

/** The profile editor refuses an empty name and hands back the edited name, gender and age. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    @Test
    public void emptyNameIsRefusedAndTheEditGoesBack() {
        ActManager.setFromStart(true);
        Bundle user = new Bundle();
        user.putString("name", "Ann");
        user.putString("icon", "");
        user.putString("gender", "female");
        user.putString("openid", "abcd1234");
        user.putString("age", "2");
        Intent intent = new Intent().putExtra("user", user);
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        // The stored age code "2" and gender "female" are shown as labels, not as the raw strings
        // in the bundle.
        assertEquals("90后", ((TextView) activity.findViewById(R.id.age_text)).getText().toString());
        assertEquals("女", ((TextView) activity.findViewById(R.id.genderText)).getText().toString());

        EditText name = activity.findViewById(R.id.nameEdit);
        name.setText("");
        activity.findViewById(R.id.saveButton).performClick();
        // A page that is not finishing is the only sign of refusal this test checks.
        assertFalse(activity.isFinishing());

        name.setText("Bo");
        activity.findViewById(R.id.genderView).performClick();
        // getLatestDialog is the dialog opened by the genderView tap; tapping maleView in it picks
        // male.
        ShadowDialog.getLatestDialog().findViewById(R.id.maleView).performClick();
        // Runs anything the dialog tap posted to the main looper before save is tapped, so the
        // gender choice is in place.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.saveButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle edited = shadowOf(activity).getResultIntent().getBundleExtra("user");
        assertEquals("Bo", edited.getString("name"));
        assertEquals("male", edited.getString("gender"));
        // Age and openid were never edited, so they come back exactly as they went in.
        assertEquals("2", edited.getString("age"));
        assertEquals("abcd1234", edited.getString("openid"));
    }
}
