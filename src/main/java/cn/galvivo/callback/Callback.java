package cn.galvivo.callback;

/** The older screens' callback (CommentListActivity's reply span): an ActionCallback whose call the screens override. */
public interface Callback extends ActionCallback {

    /** The post bar screens' name: called when the work is done. */
    default void onComplete(Object... args) {
    }
}
