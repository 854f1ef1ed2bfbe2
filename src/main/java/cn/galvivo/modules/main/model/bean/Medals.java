package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user's medals as the medal page's head (MedalHeaderView) shows them (GET
 * /v1/user/my_medals): the help line and its route, how many medals are active, the progress bar with
 * its milestones (pos: percent of the bar; count: the medals it takes) and the three medals on show.
 */
public class Medals {
    public HelpInfo help_info;
    public int active_count;
    public int progress;
    public List<MedalProgress> progress_count_pos;
    public List<MedalInfo> my_medals;

    public static class HelpInfo {
        public String help_text;
        public Map<?, ?> route;
    }

    public static class MedalProgress {
        public int pos;
        public int count;
    }

    public static class MedalInfo {
        public String medal_id;
        public String logo_url;
        public boolean owned;
        public Map<?, ?> route;
    }
}
