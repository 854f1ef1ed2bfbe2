/*
 * Describes the device and client in a settings request: string identifiers that start empty,
 * screen size ints, a main_tabbar int, and the Evvivo version and etag. Every field is public and
 * also has a getter and setter with the same underscore name, so both ways of access read and
 * write the same state. toString serializes the current values as JSON via JsonUtils.toJson2.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class SettingsBody {
    public String utk = "";
    public String name = "";
    public String manufacturer = "";
    public String imei = "";
    public String oaid = "";
    public String os = "";
    public String os_type = "";
    public String os_version = "";
    public String version = "";
    public String last_version = "";
    public String device_type = "";
    public String hardware = "";
    public String vendor_os = "";
    public String from_src = "";
    /**
     * 剪贴板内容
     */
    public String clip_data = "";
    /**
     * main_tabbar is the only int that starts at 1; the screen sizes start at 0, so an unset size
     * cannot be told apart from a zero reading.
     */
    public int main_tabbar = 1;
    /**
     * 屏幕宽度
     */
    public int screen_width = 0;
    /**
     * 屏幕高度
     */
    public int screen_height = 0;
    /**
     * Hippy版本
     */
    public String evvivo_version = "2.17.5";
    /**
     * Evvivo bundle etag
     */
    public String evvivo_bundle_etag = "";

    public String getUtk() {
        return this.utk;
    }

    /**
     * Setters store the argument reference without checks, so passing null replaces the empty
     * default with null.
     */
    public void setUtk(String utk) {
        this.utk = utk;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }


    public String getImei() {
        return this.imei;
    }

    /**
     * imei and oaid are plain strings stored as given; nothing here formats or validates them.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return this.oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_type() {
        return this.os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_version() {
        return this.os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * version and last_version are independent fields; setting one leaves the other unchanged.
     */
    public void setVersion(String version) {
        this.version = version;
    }


    public String getLast_version() {
        return this.last_version;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    public String getDevice_type() {
        return this.device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }


    public String getHardware() {
        return this.hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }


    public String getVendor_os() {
        return this.vendor_os;
    }

    public void setVendor_os(String vendor_os) {
        this.vendor_os = vendor_os;
    }


    public String getFrom_src() {
        return this.from_src;
    }

    public void setFrom_src(String from_src) {
        this.from_src = from_src;
    }

    public String getClip_data() {
        return this.clip_data;
    }

    public void setClip_data(String clip_data) {
        // clip_data holds whatever text the caller passes, with no length limit applied here.
        this.clip_data = clip_data;
    }


    public int getMain_tabbar() {
        return this.main_tabbar;
    }

    public void setMain_tabbar(int main_tabbar) {
        this.main_tabbar = main_tabbar;
    }


    public int getScreen_width() {
        return this.screen_width;
    }

    /**
     * Width and height are set separately, so unless both are set before serializing, one of them
     * goes out as 0.
     */
    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }


    public int getScreen_height() {
        return this.screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }


    public String getEvvivo_version() {
        return this.evvivo_version;
    }

    /**
     * Overrides the built-in 2.17.5 default for evvivo_version.
     */
    public void setEvvivo_version(String evvivo_version) {
        this.evvivo_version = evvivo_version;
    }


    public String getEvvivo_bundle_etag() {
        return this.evvivo_bundle_etag;
    }

    /**
     * Nothing links this etag to the one in RealtimeSettingsBody; each body is filled separately.
     */
    public void setEvvivo_bundle_etag(String evvivo_bundle_etag) {
        this.evvivo_bundle_etag = evvivo_bundle_etag;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
