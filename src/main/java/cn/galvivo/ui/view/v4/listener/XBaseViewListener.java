package cn.galvivo.ui.view.v4.listener;

/**
 * Told by a list's adapter which way its XBaseView is moving as the user scrolls it (moveTop: back
 * towards the top). No file holds this type: written from the home live pages, which pass one to
 * LiveListAdapter.
 */
public interface XBaseViewListener {
    void onMove(boolean moveTop);
}
