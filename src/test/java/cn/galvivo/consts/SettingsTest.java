/*
 * Checks how Settings picks its domains from values stored in MyPreference and from
 * RealtimeSettingsBean answers. It also feeds updateFromJson JSON with an unusual field to check
 * that the fields after it are still applied. Each Settings is built after the preferences are
 * written, because the first test shows the constructor reads them.
 */
package cn.galvivo.consts;

import static org.junit.Assert.assertEquals;

import app.config.AppConfig;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.util.MyPreference;
import hosts.HostConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored domains override the AppConfig hosts; a blank one is never taken as a host. A domain
 * the server names is stored for the next start; an empty one leaves the current host.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void storedDomainOverridesAndBlankFallsBack() {
        // Both stored values are written before construction. The blank web_domain must fall back
        // to AppConfig.webHost instead of becoming the host.
        MyPreference.INSTANCE.setAttributeString("colorv_domain", "http://127.0.0.1:9");
        MyPreference.INSTANCE.setAttributeString("web_domain", "");
        Settings settings = new Settings();
        assertEquals("http://127.0.0.1:9", settings.colorvDomain);
        assertEquals(AppConfig.webHost, settings.webDomain);
    }

    @Test
    public void serverNamedDomainIsStoredAndEmptyOneIgnored() {
        Settings settings = new Settings();
        RealtimeSettingsBean answer = new RealtimeSettingsBean();
        answer.colorv_domain = "http://127.0.0.1:8";
        // A non-empty colorv_domain updates HostConfig at once and is stored, as the fresh
        // Settings on the next line reads it back.
        settings.applyRealtimeSettings(answer);
        assertEquals("http://127.0.0.1:8", HostConfig.colorvDomain);
        assertEquals("http://127.0.0.1:8", new Settings().colorvDomain);

        answer.colorv_domain = "";
        // An empty colorv_domain must leave the current domain as it is.
        settings.applyRealtimeSettings(answer);
        assertEquals("http://127.0.0.1:8", settings.colorvDomain);
    }

    @Test
    public void nullVideoParamLeavesTheLaterSettingsApplied() throws Exception {
        Settings settings = new Settings();
        // video_param is null and comes before home_page_name, so homePageName being set shows
        // that parsing went on past it.
        settings.updateFromJson(new JSONObject("{\"video_param\":null,\"home_page_name\":\"a\"}"));
        assertEquals("a", settings.homePageName);
    }

    @Test
    public void plusFlotageWithoutIconLeavesTheLaterSettingsApplied() throws Exception {
        Settings settings = new Settings();
        // plus_flotage has no icon field. Both its type and the later home_page_name must still be
        // applied.
        settings.updateFromJson(new JSONObject("{\"plus_flotage\":{\"logo_url\":\"l\",\"is_secondary\":1,"
                + "\"type\":\"t\"},\"home_page_name\":\"b\"}"));
        assertEquals("t", settings.plusFlotageType);
        assertEquals("b", settings.homePageName);
    }
}
