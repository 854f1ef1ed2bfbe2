/*
 * Holds session start-up settings: a filter URL, a list of ComplainItem entries, a WaitPrompt and
 * several integer timing values, with a plain getter and setter for each.
 */
package cn.galvivo.av.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if the ComplainItem elements, the list and the
 * WaitPrompt stored here are serializable too.
 */
public class CrInitInfo implements Serializable {
    private String filterUrl;
    private List<ComplainItem> complainItemList;
    private WaitPrompt waitPrompt;
    // 会话设置心跳包间隔时间
    private int heartBeatInterval;
    /**
     * Like the other int fields, this reads 0 until its setter is called.
     */
    private int waitingInterval;
    private int maxTime;
    private int leftTime;
    private int showWishTime;

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public void setComplainItemList(List<ComplainItem> complainItemList) {
        this.complainItemList = complainItemList;
    }

    public void setWaitPrompt(WaitPrompt waitPrompt) {
        this.waitPrompt = waitPrompt;
    }

    public String getFilterUrl() {
        return filterUrl;
    }

    public List<ComplainItem> getComplainItemList() {
        return complainItemList;
    }

    public WaitPrompt getWaitPrompt() {
        return waitPrompt;
    }

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public int getWaitingInterval() {
        return waitingInterval;
    }

    public void setWaitingInterval(int waitingInterval) {
        this.waitingInterval = waitingInterval;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public int getShowWishTime() {
        return showWishTime;
    }

    public void setShowWishTime(int showWishTime) {
        this.showWishTime = showWishTime;
    }
}
