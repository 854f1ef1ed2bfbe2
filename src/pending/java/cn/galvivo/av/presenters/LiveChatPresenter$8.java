/*
 * Captures a message and, when run, passes it to the eventListener's showMessage, skipping the
 * call if that listener is null at run time.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$8 implements Runnable {
    final LiveChatPresenter presenter;
    final String message;

    LiveChatPresenter$8(LiveChatPresenter presenter, String message) {
        this.presenter = presenter;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.showMessage(this.message);
        }
    }
}
