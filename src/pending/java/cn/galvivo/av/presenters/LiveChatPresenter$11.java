/*
 * When run, calls notifyReady on the presenter's eventListener, doing nothing if the listener is
 * null at that moment.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$11 implements Runnable {
    final LiveChatPresenter presenter;

    LiveChatPresenter$11(LiveChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.notifyReady();
        }
    }
}
