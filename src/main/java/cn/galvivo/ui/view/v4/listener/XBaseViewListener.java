package cn.galvivo.ui.view.v4.listener;

/**
 * Told by a list's adapter which way its XBaseView is moving as the user scrolls it (moveTop: back
 * towards the top).
 */
public interface XBaseViewListener {
    void onMove(boolean moveTop);
}
