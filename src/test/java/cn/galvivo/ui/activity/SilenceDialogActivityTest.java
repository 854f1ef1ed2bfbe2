/*
 * Builds the notice screen from a SilenceDialogBean passed as the silence_bean extra. The bean has
 * only a title, a title colour, the content and the ok text set. The test checks the texts and the
 * title colour. It checks that the cancel button and the button bar are GONE and that tapping ok
 * finishes the screen.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.ui.activity.bean.SilenceDialogBean;

/**
 * The dialog-styled notice screen shows the bean's texts in its colours; a button without text is
 * hidden and with it the button bar; a button without a route closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SilenceDialogActivityTest {

    @Before
    public void setUp() {
        ActManager.setFromStart(true);
    }

    @Test
    public void aNoticeWithOneButtonClosesOnIt() {
        SilenceDialogBean bean = new SilenceDialogBean();
        // No cancel text and no route for ok are set. Those are the cases of the hidden cancel
        // button and an ok button that only closes the screen.
        bean.setTitle("你已被禁言");
        bean.setTitle_color("#ff2d55");
        bean.setContent("24小时内不能在直播间发言");
        bean.setOk_text("我知道了");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SilenceDialogActivity.class)
                .putExtra("silence_bean", bean);
        SilenceDialogActivity page = Robolectric.buildActivity(SilenceDialogActivity.class, intent).setup().get();

        TextView title = page.findViewById(R.id.tv_title);
        assertEquals("你已被禁言", title.getText().toString());
        // Compared as the parsed int colour, since getCurrentTextColor returns an int.
        assertEquals(Color.parseColor("#ff2d55"), title.getCurrentTextColor());
        assertEquals("24小时内不能在直播间发言", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_cancel).getVisibility());
        // The button bar is gone together with the cancel button.
        assertEquals(View.GONE, page.findViewById(R.id.iv_button_bar).getVisibility());

        page.findViewById(R.id.tv_ok).performClick();
        assertTrue(page.isFinishing());
    }
}
