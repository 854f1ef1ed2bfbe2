package cn.galvivo.modules.main.ui.event;

/**
 * Asks the home tab's hot page to switch to a tab (its type, e.g. "hot"; null for the default) after a
 * work is published into that tab.
 */
public class HotSelectEvent {
    public String type;

    public HotSelectEvent(String type) {
        this.type = type;
    }
}
