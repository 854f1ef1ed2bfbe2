package cn.galvivo.consts;

import static org.junit.Assert.assertEquals;

import app.config.AppConfig;
import cn.galvivo.util.MyPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored domains override the AppConfig hosts; a blank one is never taken as a host. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void storedDomainOverridesAndBlankFallsBack() {
        MyPreference.INSTANCE.setAttributeString("colorv_domain", "http://127.0.0.1:9");
        MyPreference.INSTANCE.setAttributeString("web_domain", "");
        Settings settings = new Settings();
        assertEquals("http://127.0.0.1:9", settings.colorvDomain);
        assertEquals(AppConfig.webHost, settings.webDomain);
    }
}
