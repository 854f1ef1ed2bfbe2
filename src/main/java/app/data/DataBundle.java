/*
 * Mutable holder of a label, name, list of string maps, flag and count.
 */
package app.data;

import java.util.List;
import java.util.Map;

/**
 * 基础DataBundle 参数
 */
public class DataBundle {
    public String label;
    public String name;
    public List<Map<String, String>> items;
    public boolean enabled = false;
    public int count = 0;
}
