package cn.galvivo.modules.synergism.model.bean;

import java.io.Serializable;
import java.util.List;

/** A page of the signed-in user's projects (/synergy_project/my_project, MyProjectFragment). */
public class MySynergismProject implements Serializable {
    public List<SynergismProject> list;

    @Override
    public String toString() {
        return "MySynergismProject{list=" + list + "}";
    }
}
