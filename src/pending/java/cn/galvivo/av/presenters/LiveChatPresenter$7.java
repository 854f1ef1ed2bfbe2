/*
 * When run, calls dispatchCancel on the presenter's eventListener, doing nothing if the listener
 * is null at that moment.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$7 implements Runnable {
    final LiveChatPresenter presenter;

    LiveChatPresenter$7(LiveChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.dispatchCancel();
        }
    }
}
