package cn.galvivo.server.bean.film;

import java.util.List;

import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.bean.film.parent.ResourceFile;

/** A cover (title or tail page) config: back and front layers, the writing mask and the texts written on it. */
public class Cover extends Conf {
    private static final long serialVersionUID = 1L;

    private ConfBack back;
    private ConfFront front;
    private ResourceFile writingMask;
    private List<Writting> writtings;

    public ConfBack getBack() {
        return back;
    }

    public ConfFront getFront() {
        return front;
    }

    public ResourceFile getWritingMask() {
        return writingMask;
    }

    public List<Writting> getWrittings() {
        return writtings;
    }
}
