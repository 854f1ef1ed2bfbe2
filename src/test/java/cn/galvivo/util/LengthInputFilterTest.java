/*
 * Attaches a LengthInputFilter with a limit of 10 to a bare EditText and checks both paths through
 * it. Setting seven characters keeps five, and appending to the full field changes nothing but
 * shows a toast carrying the app's max-length string.
 */
package cn.galvivo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The makers' text fields: a limit of n allows n / 2 characters; a full field refuses more with the app's toast. */
@RunWith(RobolectricTestRunner.class)
public class LengthInputFilterTest {

    @Test
    public void typingPastTheLimitIsCutAndAFullFieldRefusesWithTheToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setFilters(new InputFilter[]{new LengthInputFilter(activity, 10)});

        field.setText("abcdefg");
        // A limit of 10 keeps 5 characters, so "abcdefg" loses "fg".
        assertEquals("abcde", field.getText().toString());

        field.getText().append("x");
        // The looper is idled so any posted toast work has run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abcde", field.getText().toString());
        // The toast uses its own view, so the text is read from R.id.tv_toast in that view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(activity.getString(R.string.input_max_length), toast.getText().toString());
    }
}
