package cn.galvivo.server.bean.film;

import java.util.List;

import cn.galvivo.server.bean.film.parent.Conf;

/** A video text config: its text boxes and the border they are laid out in. */
public class VideoText extends Conf {
    private static final long serialVersionUID = 1L;

    private List<ConfText> items;
    private Position border;

    public List<ConfText> getItems() {
        return items;
    }

    public Position getBorder() {
        return border;
    }
}
