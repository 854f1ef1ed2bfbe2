package cn.galvivo.server.bean.film;

import cn.galvivo.server.bean.film.parent.Conf;

/** A normal (video) scenario's config: its back and front layers and the actor names shown in the credits. */
public class Normal extends Conf {
    private static final long serialVersionUID = 1L;

    /** The material's id on the server (special-type materials, MaterialConverter). */
    public Integer matrilIdInserver;
    private ConfBack back;
    private ConfFront front;
    private String actorName;
    private String actorEnName;

    public ConfBack getBack() {
        return back;
    }

    public void setBack(ConfBack back) {
        this.back = back;
    }

    public ConfFront getFront() {
        return front;
    }

    public String getActorName() {
        return actorName;
    }

    public String getActorEnName() {
        return actorEnName;
    }
}
