/*
 * Follows the quick-reply path from the general settings: the settings item opens the reply list,
 * its add button opens the editor, and saving there writes the reply into the DataStoreDao entry
 * the test reads back. The list screen is paused and resumed before its adapter is checked, and a
 * row's delete button then empties both the list and the stored array.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.CommonSetActivity;
import cn.galvivo.ormlite.dao.DataStoreDao;

/**
 * The quick replies from the general settings: one added there is kept where the comment input
 * reads them, and shows in the list; an empty one is refused; 删除 takes one away.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAnswerTest {

    @Before
    public void setUp() {
        ActManager.setFromStart(true);
    }

    /**
     * Reads the text of the tv_toast view inside the latest toast's custom view; it throws if no
     * toast has been shown yet.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void aReplyAddedFromTheSettingsIsKeptForTheCommentInput() throws Exception {
        CommonSetActivity settings = Robolectric.buildActivity(CommonSetActivity.class).setup().get();
        settings.findViewById(R.id.quick_answer_content_item).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(QuickAnswerContentActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<QuickAnswerContentActivity> controller = Robolectric.buildActivity(QuickAnswerContentActivity.class, opened).setup();
        QuickAnswerContentActivity content = controller.get();
        ListView list = content.findViewById(R.id.quick_answer_content_list);
        // The list has to start empty, so this test relies on no replies being stored beforehand.
        assertEquals(0, list.getAdapter().getCount());

        content.findViewById(R.id.quick_answer_content_add).performClick();
        Intent add = shadowOf(content).getNextStartedActivity();
        EditQuickAnswerActivity editor = Robolectric.buildActivity(EditQuickAnswerActivity.class, add).setup().get();
        // Saving with nothing typed has to raise the quick_answer_empty toast and leave the editor
        // open.
        editor.findViewById(R.id.topBarRightBtn).performClick();
        assertEquals(editor.getString(R.string.quick_answer_empty), toast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.quick_answer_input)).setText("说得真好");
        editor.findViewById(R.id.topBarRightBtn).performClick();
        assertTrue(editor.isFinishing());

        // The stored value is a JSON array of strings under quick_answer_comment_key, with the new
        // reply at index 0.
        JSONArray kept = new JSONArray(DataStoreDao.getInstance().findByKey("quick_answer_comment_key"));
        assertEquals("说得真好", kept.getString(0));
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("说得真好", list.getAdapter().getItem(0));

        // getView with a null convertView inflates a fresh row for position 0; its delete button
        // has to remove the reply from the adapter and from the stored array alike.
        list.getAdapter().getView(0, null, list).findViewById(R.id.quick_answer_content_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new JSONArray(DataStoreDao.getInstance().findByKey("quick_answer_comment_key")).length());
    }
}
