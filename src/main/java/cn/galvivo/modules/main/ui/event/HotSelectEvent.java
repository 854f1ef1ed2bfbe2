package cn.galvivo.modules.main.ui.event;

/**
 * Asks the home tab's hot page to switch to a tab (its type, e.g. "hot"; null for the default) after
 * a work is published into that tab. No file holds this class: written from its callers
 * (ShortFilmEncodeActivity, SplitBodyShareActivity post it; MainHot3Fragment/MainHot4Fragment read type).
 */
public class HotSelectEvent {
    public String type;

    public HotSelectEvent(String type) {
        this.type = type;
    }
}
