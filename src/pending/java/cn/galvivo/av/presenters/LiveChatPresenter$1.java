/*
 * Keeps a message and, when run, shows it as a toast through the presenter's eventListener,
 * skipping it if that listener is null at run time.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$1 implements Runnable {
    final LiveChatPresenter presenter;
    final String message;

    LiveChatPresenter$1(LiveChatPresenter presenter, String message) {
        this.presenter = presenter;
        this.message = message;
    }

    @Override
    public void run() {
        // The listener is read when run executes, not when the object is created.
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.showToast(this.message);
        }
    }
}
