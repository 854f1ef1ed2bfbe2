/*
 * Creates DCIM/旅行 under external storage and sets the save folder to the storage root. It opens
 * the general settings and checks that the save-folder row starts MyFileManagerActivity. In the
 * picker it walks down two levels, back up one and down again, then confirms. The picker's result
 * is handed to the settings screen by hand, and the saved folder must now be the path of 旅行.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.CommonSetActivity;
import cn.galvivo.util.MyPreference;

/**
 * The general settings' save folder (本地保存) opens the folder picker; a folder opened there and
 * confirmed becomes the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPickTest {

    @Before
    public void setUp() {
        ActManager.setFromStart(true);
    }

    /**
     * Finds the first adapter item equal to the name and clicks its position, using the position
     * as the id too. Throws AssertionError naming the folder if no row matches, so a missing
     * folder fails with a clear message.
     */
    private static void openRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void aFolderPickedThereBecomesTheSaveFolder() {
        File root = Environment.getExternalStorageDirectory();
        File trips = new File(root, "DCIM/旅行");
        // mkdirs returns false when the folder already exists, so isDirectory accepts one left by
        // an earlier run.
        assertTrue(trips.mkdirs() || trips.isDirectory());
        // The picker starts at the current save folder, so DCIM is among its first rows.
        MyPreference.INSTANCE.setLocalSave(root.getAbsolutePath());

        CommonSetActivity settings = Robolectric.buildActivity(CommonSetActivity.class).setup().get();
        settings.findViewById(R.id.layout1).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyFileManagerActivity.class.getName(), opened.getComponent().getClassName());

        MyFileManagerActivity picker = Robolectric.buildActivity(MyFileManagerActivity.class, opened).setup().get();
        ListView folders = picker.findViewById(R.id.folder_list);
        openRow(folders, "DCIM");
        openRow(folders, "旅行");
        // The path label follows the folder that is open.
        assertEquals(trips.getAbsolutePath(), ((TextView) picker.findViewById(R.id.folder_path)).getText().toString());
        // The up row leads back to DCIM. Opening 旅行 again checks that going up still lists it.
        openRow(folders, picker.getString(R.string.file_manager_up));
        openRow(folders, "旅行");
        // The top bar's right button confirms the open folder and closes the picker.
        picker.findViewById(R.id.topBarRightBtn).performClick();
        assertTrue(picker.isFinishing());

        // The picker and settings were built as separate activities, so the picker's result code
        // and intent are handed to settings here. The save folder only changes after this call.
        shadowOf(settings).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(trips.getAbsolutePath(), MyPreference.INSTANCE.getLocalSave());
    }
}
