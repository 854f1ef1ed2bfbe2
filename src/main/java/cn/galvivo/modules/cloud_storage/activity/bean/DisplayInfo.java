/*
 * Holds a display flag, a string-to-string map and two int values; toString reports only display
 * and source_check.
 */
package cn.galvivo.modules.cloud_storage.activity.bean;

import java.util.Map;

public class DisplayInfo {
    public boolean display;
    public Map<String,String> source_check;
    public int honor_header;
    public int honor_tail;

    @Override
    public String toString() {
        return "DisplayInfo{" +
                "display=" + display +
                ", source_check=" + source_check +
                '}';
    }
}
