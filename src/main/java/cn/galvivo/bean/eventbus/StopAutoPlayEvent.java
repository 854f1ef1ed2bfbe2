package cn.galvivo.bean.eventbus;

/**
 * Tells the pages that play by themselves (the H5 tabs) to pause, as NewHomeFragment posts it when
 * its page is left.
 */
public class StopAutoPlayEvent {
}
