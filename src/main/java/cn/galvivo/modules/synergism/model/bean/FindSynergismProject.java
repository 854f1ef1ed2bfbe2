package cn.galvivo.modules.synergism.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of the project square's 发现 page: its category tabs (/synergy_project/tabs) or a page
 * of one category's projects (/synergy_project/discover).
 */
public class FindSynergismProject implements Serializable {
    public List<SynergismProjectTab> tabs;
    public List<SynergismProject> list;

    @Override
    public String toString() {
        return "FindSynergismProject{tabs=" + (tabs == null ? 0 : tabs.size()) + ", list=" + list + "}";
    }
}
