package cn.galvivo.modules.main.model.bean;

/** The live pop-up a feed's float info carries (null: none), for the main screen to show. */
public class ShowLivePopEvent {
    public MainHot3Bean.LivePopBean livePop;

    public ShowLivePopEvent(MainHot3Bean.LivePopBean livePop) {
        this.livePop = livePop;
    }
}
