package cn.galvivo.server.bean.film;

import cn.galvivo.server.bean.film.parent.Conf;

/** A text page config: its back layer and the text box. */
public class ScenarioText extends Conf {
    private static final long serialVersionUID = 1L;

    private ConfBack back;
    private ConfText text;

    public ConfBack getBack() {
        return back;
    }

    public ConfText getText() {
        return text;
    }
}
