package cn.galvivo.modules.main.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date picker as the user page's birthday uses it: dates from 1900-1-1 to a last date; a
 * month's days follow its length and the last date caps the wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogHelperTest {

    @Test
    public void wheelsKeepToTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityDialogHelper picker = new ActivityDialogHelper(activity);
        picker.prepareWith(2024, 3, 10);
        picker.playWith(1900, 1, 1);
        picker.playWithOptions(2023, 2, 30);
        ViewGroup row = (ViewGroup) picker.findViewById(android.R.id.content);
        row = (ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(2);  // under the header and the date line
        NumberPicker year = (NumberPicker) row.getChildAt(0);
        NumberPicker month = (NumberPicker) row.getChildAt(1);
        NumberPicker day = (NumberPicker) row.getChildAt(2);
        assertEquals(2023, year.getValue());
        assertEquals(28, day.getMaxValue());   // February 2023
        assertEquals(28, day.getValue());

        picker.playWithOptions(2024, 5, 20);    // past the last date
        assertEquals(3, month.getValue());
        assertEquals(10, day.getMaxValue());
        assertEquals(10, day.getValue());
        assertEquals(1900, year.getMinValue());
    }
}
