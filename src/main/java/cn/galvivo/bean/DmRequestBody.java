package cn.galvivo.bean;

import java.util.List;

/**
 * The body of a play report to the recommendation service: the scene, trace and items the work was
 * recommended under, and on play_end how long the page was shown and the work watched (seconds).
 */
public class DmRequestBody {
    public String scene_id;
    public String trace_id;
    public List<String> item_id;
    public Extend extend = new Extend();

    public static class Extend {
        public String etime;
        public String watch;
    }
}
