package cn.galvivo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndShowsLaunchScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        StartActivity act = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(act.findViewById(R.id.start_layout));
    }
}
