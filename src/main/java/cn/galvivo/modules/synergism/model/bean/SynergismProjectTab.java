package cn.galvivo.modules.synergism.model.bean;

import java.io.Serializable;

/** A category tab of the project square's 发现 page (FindProjectFragment). */
public class SynergismProjectTab implements Serializable {
    public int id;
    public String name;
}
