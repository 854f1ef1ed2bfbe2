package cn.galvivo.mvp.presenter;

import cn.galvivo.modules.main.ui.views.ColorvPlayView;

/** Holds a page's player; release lets the player go. */
public class PlayerManager {
    private ColorvPlayView player;

    public PlayerManager(ColorvPlayView player) {
        this.player = player;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
